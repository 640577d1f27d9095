/*
 * Binds one incident to a suggestion callback, so invoking the action with no arguments calls
 * onSuggestion with that incident.
 */
package com.jalvibex.dtbm.ui.screens

import com.jalvibex.dtbm.model.Incident

internal class GroupedIncidentSuggestionClick(
    private val onSuggestion: (Incident) -> Unit,
    private val incident: Incident
) : Function0<Unit> {
    override fun invoke() {
        onSuggestion(incident)
    }
}
