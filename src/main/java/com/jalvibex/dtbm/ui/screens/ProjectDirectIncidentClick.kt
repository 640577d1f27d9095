/*
 * Wraps one incident and a callback into a no-argument click handler that passes that incident on.
 */
package com.jalvibex.dtbm.ui.screens

import com.jalvibex.dtbm.model.Incident

internal class ProjectDirectIncidentClick(
    private val onIncidentClick: (Incident) -> Unit,
    private val inc: Incident,
) : () -> Unit {
    override fun invoke() = onIncidentClick(inc)
}
