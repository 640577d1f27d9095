/*
 * Holds one water level record of a given kind, with its times, lead time and review status.
 */
package com.jalvibex.dtbm.model

/**
 * Only id and kind must be given; reviewStatus defaults to DRAFT.
 */
data class EvalWaterLevel(
    val id: Long,
    val runId: Long? = null,
    val segmentId: Long? = null,
    val kind: String,
    val valueM: Double? = null,
    val observedAt: String? = null,
    val issuedAt: String? = null,
    val leadTimeH: Double? = null,
    val riverWaterTempC: Double? = null,
    val reviewStatus: String = "DRAFT",
    val createdBy: Long? = null,
    val createdAt: String? = null,
    val updatedAt: String? = null,
)
