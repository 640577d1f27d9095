/*
 * Immutable value holding only a device's id, name, type and status, the four required fields of
 * Device.
 */
package com.jalvibex.dtbm.model

data class DeviceBrief(
    val id: Long,
    val name: String,
    val type: String,
    val status: String // 设备状态
)
