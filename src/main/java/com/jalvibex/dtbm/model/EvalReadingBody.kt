/*
 * Carries the fields a caller supplies for a reading, without id, status or audit fields.
 */
package com.jalvibex.dtbm.model

data class EvalReadingBody(
    val instrumentId: Long,
    val valueM: Double,
    val readAt: String,
    val indicatorCode: String? = null
)
