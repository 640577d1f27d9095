package com.jalvibex.dtbm.model

/**
 * 单次评分事件实体。
 */
data class EvalEvent(
    val id: Long,
    val projectId: Long,
    val incidentId: Long? = null,
    val eventType: String,
    val severity: String? = null,
    val isMajor: Boolean = false,
    val handledState: String = "UNHANDLED",
    val handledAt: String? = null,
    val stakeStartM: Double? = null,
    val stakeEndM: Double? = null,
    val occurredAt: String,
    val source: String? = null,
    val reviewStatus: String = "DRAFT",
    val createdBy: Long? = null,
    val createdAt: String? = null,
    val updatedAt: String? = null
)
