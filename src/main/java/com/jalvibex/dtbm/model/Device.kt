package com.jalvibex.dtbm.model

// 设备详情
data class Device(
    val id: Long,
    val name: String,
    val type: String,
    val code: String? = null,

    // --- 关联 ---
    val projectId: Long? = null,
    val projectName: String? = null,

    // --- 状态 ---
    val status: String,            // 设备状态

    // --- 位置 ---
    val longitude: Double? = null,
    val latitude: Double? = null,
    val altitude: Double? = null,

    // --- 基础信息 ---
    val description: String? = null,
    val manufacturer: String? = null,
    val model: String? = null,
    val installTime: String? = null,
    val lastOnlineTime: String? = null,
    val createdAt: String? = null,
    val updatedAt: String? = null
)
