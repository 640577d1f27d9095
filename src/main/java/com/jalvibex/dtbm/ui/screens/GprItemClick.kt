/*
 * Binds one GroundPenetratingRadar to the click callback as a card's no-argument handler.
 */
package com.jalvibex.dtbm.ui.screens

import com.jalvibex.dtbm.model.GroundPenetratingRadar

internal class GprItemClick(
    private val onItemClick: (GroundPenetratingRadar) -> Unit,
    private val gpr: GroundPenetratingRadar
) : () -> Unit {
    override fun invoke() {
        onItemClick(gpr)
    }
}
