package com.jalvibex.dtbm.model

/**
 * 评分事件的请求体。
 */
data class EvalEventBody(
    val projectId: Long,
    val eventType: String,
    val isMajor: Boolean,
    val handledState: String,
    val occurredAt: String,
    val source: String,
    val stakeStartM: Double? = null,
    val stakeEndM: Double? = null
)
