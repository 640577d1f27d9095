package com.jalvibex.dtbm.ui.screens

import com.jalvibex.dtbm.viewmodel.IncidentViewModel

/** Click action for a time [FilterChip]: applies the chip's time filter value. */
internal class SetTimeFilterAction(
    private val viewModel: IncidentViewModel,
    private val value: String
) : () -> Unit {
    /**
     * Each chip holds its own value and applies it unchanged.
     */
    override fun invoke() {
        viewModel.setTimeFilter(value)
    }
}
