/*
 * Holds a vehicle's latest position and sensor readings, keyed by vehicle id; every reading
 * defaults to null, so a partial report leaves it unset.
 */
package com.jalvibex.dtbm.model

/**
 * Position and sensor readings carry separate report times, gpsReportTime and telemetryReportTime.
 */
data class VehicleLiveStatus(
    val vehicleId: String,
    val longitude: Double? = null,
    val latitude: Double? = null,
    val altitude: Double? = null,
    val heading: Double? = null,
    val gpsReportTime: String? = null,
    val speed: Double? = null,
    val fuelLevel: Double? = null,
    val fuelTemp: Double? = null,
    val mileage: Double? = null,
    val engineRpm: Double? = null,
    val oilPressure: Double? = null,
    val systemVoltage: Double? = null,
    val waterTankLevel: Double? = null,
    val oilPumpWorkTime: Double? = null,
    val waterPumpPower: Double? = null,
    val gunOutletPressure: Double? = null,
    val foamLevel: Double? = null,
    val telemetryReportTime: String? = null,
    val updatedAt: String? = null,
)
