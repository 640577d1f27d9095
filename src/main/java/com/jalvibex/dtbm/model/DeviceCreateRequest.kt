package com.jalvibex.dtbm.model

/**
 * 设备创建请求
 */
data class DeviceCreateRequest(
    val name: String,                   // 设备名称
    val type: String,                   // 设备类型 camera/sensor/water_level/weather/other
    val code: String? = null,           // 设备编码
    val projectId: Long? = null,        // 所属项目ID
    val longitude: Double? = null,      // 经度
    val latitude: Double? = null,       // 纬度
    val altitude: Double? = null,       // 海拔
    val description: String? = null,    // 描述
    val manufacturer: String? = null,   // 制造商
    val model: String? = null           // 型号
)
