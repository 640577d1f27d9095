/*
 * Pairs each device status string with its display name.
 */
package com.jalvibex.dtbm.model

/**
 * 设备状态常量
 */
enum class DeviceStatus(val value: String, val displayName: String) {
    ONLINE("online", "在线"),
    OFFLINE("offline", "离线"),
    FAULT("fault", "故障");

    companion object {
        fun fromValue(value: String): DeviceStatus? {
            // Exact, case-sensitive match; unknown strings give null.
            return entries.find { it.value == value }
        }
    }
}
