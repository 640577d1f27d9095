/*
 * Holds one evaluation unit of a run's segment, placed by start and end stakes in metres.
 */
package com.jalvibex.dtbm.model

data class EvalUnit(
    val id: Long,
    val runId: Long,
    val segmentId: Long,
    val unitCode: String,
    val unitType: String,
    val startStakeM: Double,
    val endStakeM: Double,
    val nominalLengthM: Double? = null,
    val unitLengthM: Double,
    val createdAt: String? = null,
)
