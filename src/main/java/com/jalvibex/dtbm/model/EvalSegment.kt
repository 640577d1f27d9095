/*
 * Describes one segment of a project between a start and end stake in metres, with optional design
 * measurements and water levels, yes/no flags for attached features, and a few free-text fields.
 */
package com.jalvibex.dtbm.model

/**
 * Every field with a default can be omitted, so a segment can be built from just id, projectId,
 * segmentCode and the two stakes. unitType then falls back to "NORMAL" and every measurement is
 * null. Data class equality compares all fields, createdAt included.
 */
data class EvalSegment(
    val id: Long,
    val projectId: Long,
    val segmentCode: String,
    val unitType: String = "NORMAL",
    val startStakeM: Double,
    val endStakeM: Double,
    val designCrestElevM: Double? = null,
    val designFloodWaterM: Double? = null,
    val guaranteeWaterM: Double? = null,
    val historicHighWaterM: Double? = null,
    val designTopWidthM: Double? = null,
    val designLeveeHeightM: Double? = null,
    val designSlopeRiver: Double? = null,
    val designSlopeLand: Double? = null,
    val hasFloodwall: Boolean = false,
    val hasCrossing: Boolean = false,
    val hasPiezometer: Boolean = false,
    val hasDrainage: Boolean = false,
    val constR1i05: String? = null,
    val constR6i10: String? = null,
    val constR7i01: String? = null,
    val constR7i09: String? = null,
    val createdAt: String? = null
)
