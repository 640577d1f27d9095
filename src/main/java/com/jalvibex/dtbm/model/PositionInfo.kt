/*
 * Optional location: a stake label with offset, coordinates and height.
 */
package com.jalvibex.dtbm.model

data class PositionInfo(
    val stake: String? = null,
    val offset: Double? = null,
    val lat: Double? = null,
    val lng: Double? = null,
    val height: Double? = null
)
