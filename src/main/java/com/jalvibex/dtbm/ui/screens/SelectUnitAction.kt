/*
 * Click handler that holds one view model and unit, and forwards that unit to selectUnit on each
 * invocation.
 */
package com.jalvibex.dtbm.ui.screens

import com.jalvibex.dtbm.model.EvalUnit
import com.jalvibex.dtbm.viewmodel.EvalViewModel

/** 单元卡片 onClick —— selectUnit(unit)。 */
class SelectUnitAction(private val vm: EvalViewModel, private val unit: EvalUnit) : () -> Unit {
    override fun invoke() {
        vm.selectUnit(unit)
    }
}
