/*
 * Immutable position holder with a stake, offset, coordinates, altitude and description, where
 * every field is optional and null by default.
 */
package com.jalvibex.dtbm.model

data class TaskPositionInfo(
    val stake: String? = null,
    val offset: Double? = null,
    val lat: Double? = null,
    val lon: Double? = null,
    val lng: Double? = null,
    val longitude: Double? = null,
    val latitude: Double? = null,
    val altitude: Double? = null,
    val description: String? = null
)
