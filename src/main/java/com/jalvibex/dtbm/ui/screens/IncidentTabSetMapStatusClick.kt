/*
 * Writes its fixed value into the shared mapStatusState each time it runs, so readers of that
 * state see the new status.
 */
package com.jalvibex.dtbm.ui.screens

import androidx.compose.runtime.MutableState

internal class IncidentTabSetMapStatusClick(
    private val value: String,
    private val mapStatusState: MutableState<String>
) : () -> Unit {
    override fun invoke() {
        mapStatusState.value = value
    }
}
