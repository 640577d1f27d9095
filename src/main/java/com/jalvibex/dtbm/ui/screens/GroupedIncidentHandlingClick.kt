/*
 * Binds one incident to a handling callback, so invoking the action with no arguments calls
 * onHandling with that incident.
 */
package com.jalvibex.dtbm.ui.screens

import com.jalvibex.dtbm.model.Incident

internal class GroupedIncidentHandlingClick(
    private val onHandling: (Incident) -> Unit,
    private val incident: Incident
) : Function0<Unit> {
    override fun invoke() {
        onHandling(incident)
    }
}
