/*
 * Binds one Vehicle to the click callback as a card's no-argument handler.
 */
package com.jalvibex.dtbm.ui.screens

import com.jalvibex.dtbm.model.Vehicle

internal class VehicleItemClick(
    private val onItemClick: (Vehicle) -> Unit,
    private val vehicle: Vehicle
) : () -> Unit {
    override fun invoke() {
        onItemClick(vehicle)
    }
}
