package com.jalvibex.dtbm.ui.screens

import androidx.compose.runtime.MutableState
import com.jalvibex.dtbm.viewmodel.IncidentViewModel

/** Project owner [FilterChip] — set owner filter to project and open the project picker. */
internal class SetProjectOwnerAction(
    private val viewModel: IncidentViewModel,
    private val showProjectPicker: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        // The owner filter switches to project first, then the flag opens the project picker.
        viewModel.setOwnerFilter("project")
        showProjectPicker.value = true
    }
}
