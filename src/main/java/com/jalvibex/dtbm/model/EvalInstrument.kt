package com.jalvibex.dtbm.model

/** 评估用仪器。 */
data class EvalInstrument(
    val id: Long,
    val segmentId: Long,
    val instrCode: String,            // 仪器编号
    val type: String,
    val stationM: Double? = null,
    val designPiezometricLevelM: Double? = null,
    val createdAt: String? = null
)
