package com.jalvibex.dtbm.model

/**
 * 设备更新请求
 * 所有字段都是可选的
 */
data class DeviceUpdateRequest(
    val name: String? = null,           // 设备名称
    val type: String? = null,           // 设备类型
    val code: String? = null,           // 设备编码
    val projectId: Long? = null,        // 所属项目ID
    val status: String? = null,         // 设备状态
    val longitude: Double? = null,      // 经度
    val latitude: Double? = null,       // 纬度
    val altitude: Double? = null,       // 海拔
    val description: String? = null,    // 描述
    val manufacturer: String? = null,   // 制造商
    val model: String? = null           // 型号
)
