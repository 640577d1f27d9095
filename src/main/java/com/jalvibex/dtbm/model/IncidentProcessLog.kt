package com.jalvibex.dtbm.model

/**
 * 处理记录
 */
data class IncidentProcessLog(
    val id: Long,
    val incidentId: Long,
    val operatorId: Long? = null,
    val operatorName: String? = null,
    val action: String? = null,
    val fromStatus: String? = null,
    val toStatus: String? = null,
    val note: String? = null,
    val createdAt: String? = null
)
