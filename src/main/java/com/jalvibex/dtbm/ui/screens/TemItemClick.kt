/*
 * Binds one TransientElectromagnetic to the click callback as a card's no-argument handler.
 */
package com.jalvibex.dtbm.ui.screens

import com.jalvibex.dtbm.model.TransientElectromagnetic

internal class TemItemClick(
    private val onItemClick: (TransientElectromagnetic) -> Unit,
    private val tem: TransientElectromagnetic
) : () -> Unit {
    override fun invoke() {
        onItemClick(tem)
    }
}
