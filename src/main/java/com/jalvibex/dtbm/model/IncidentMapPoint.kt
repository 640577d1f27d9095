/*
 * Holds one incident map point; only id is required, coordFallback defaults to false, and every
 * other field defaults to null.
 */
package com.jalvibex.dtbm.model

data class IncidentMapPoint(
    val id: Long,
    val name: String? = null,
    val severity: String? = null,
    val status: String? = null,
    val centerLon: Double? = null,
    val centerLat: Double? = null,
    val startMarker: String? = null,
    val coordFallback: Boolean = false
)
