/*
 * Holds one numeric reading for an instrument, with timestamps kept as strings and reviewStatus
 * set to DRAFT unless given.
 */
package com.jalvibex.dtbm.model

data class EvalReading(
    val id: Long,
    val instrumentId: Long,
    val indicatorCode: String? = null,
    val valueM: Double,
    val readAt: String,
    val reviewStatus: String = "DRAFT",
    val createdBy: Long? = null,
    val createdAt: String? = null,
    val updatedAt: String? = null
)
