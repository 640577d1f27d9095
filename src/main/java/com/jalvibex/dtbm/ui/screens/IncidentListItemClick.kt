/*
 * Binds one incident to an item-click callback, so invoking the action with no arguments calls
 * onItemClick with that incident.
 */
package com.jalvibex.dtbm.ui.screens

import com.jalvibex.dtbm.model.Incident

internal class IncidentListItemClick(
    private val onItemClick: (Incident) -> Unit,
    private val incident: Incident
) : Function0<Unit> {
    override fun invoke() {
        onItemClick(incident)
    }
}
