/*
 * Calls setStatusFilter on the view model with its fixed value each time it runs.
 */
package com.jalvibex.dtbm.ui.screens

import com.jalvibex.dtbm.viewmodel.IncidentViewModel

internal class SetStatusFilterAction(
    private val viewModel: IncidentViewModel,
    private val value: String
) : () -> Unit {
    override fun invoke() {
        viewModel.setStatusFilter(value)
    }
}
