package com.jalvibex.dtbm.model

/**
 * 事件位置信息
 */
data class IncidentPosition(
    val stake: String? = null,
    val offset: Double? = null,
    val lat: Double? = null,
    val lon: Double? = null
)
