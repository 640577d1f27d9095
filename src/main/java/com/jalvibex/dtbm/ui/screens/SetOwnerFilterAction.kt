package com.jalvibex.dtbm.ui.screens

import com.jalvibex.dtbm.viewmodel.IncidentViewModel

/** Click action for an owner [FilterChip]: applies the chip's owner filter value. */
internal class SetOwnerFilterAction(
    private val viewModel: IncidentViewModel,
    private val value: String
) : () -> Unit {
    /**
     * Every click re-applies the same value given at construction.
     */
    override fun invoke() {
        viewModel.setOwnerFilter(value)
    }
}
