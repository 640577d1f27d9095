/*
 * Binds one incident to an assign callback, so invoking the action with no arguments calls
 * onAssign with that incident.
 */
package com.jalvibex.dtbm.ui.screens

import com.jalvibex.dtbm.model.Incident

internal class GroupedIncidentAssignClick(
    private val onAssign: (Incident) -> Unit,
    private val incident: Incident
) : Function0<Unit> {
    override fun invoke() {
        onAssign(incident)
    }
}
