/*
 * Bundles a view model and an indicator definition into a no-argument function that calls
 * openIndicator(def) when invoked.
 */
package com.jalvibex.dtbm.ui.screens

import com.jalvibex.dtbm.model.EvalIndicatorDef
import com.jalvibex.dtbm.viewmodel.EvalViewModel

internal class OpenIndicatorClick(
    private val vm: EvalViewModel,
    private val def: EvalIndicatorDef,
) : () -> Unit {
    override fun invoke() {
      vm.openIndicator(def)
    }
}
