package com.jalvibex.dtbm.model

/**
 * 事件请求
 */
data class IncidentRequest(
    val projectId: Long? = null,
    val startPos: IncidentPosition? = null,
    val endPos: IncidentPosition? = null,
    val severity: String? = null,
    val status: String? = null,
    val discoveryTime: String? = null,
    val endTime: String? = null,
    val memo: String? = null
)
