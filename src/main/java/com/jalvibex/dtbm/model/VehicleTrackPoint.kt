/*
 * Holds one nullable record of a vehicle's position, speed and time.
 */
package com.jalvibex.dtbm.model

data class VehicleTrackPoint(
    val id: Long? = null,
    val vehicleId: String? = null,
    val trackTime: String? = null,
    val longitude: Double? = null,
    val latitude: Double? = null,
    val speed: Double? = null
)
