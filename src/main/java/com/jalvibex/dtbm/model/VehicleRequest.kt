/*
 * Carries optional vehicle fields, each null by default, so a request may set only some; status
 * stays a plain string.
 */
package com.jalvibex.dtbm.model

data class VehicleRequest(
    val name: String? = null,
    val info: String? = null,
    val deviceNo: String? = null,
    val key: String? = null,
    val secret: String? = null,
    val admin: String? = null,
    val adminContactInfo: String? = null,
    val totalMileage: Double? = null,
    val status: String? = null
)
