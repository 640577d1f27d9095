/*
 * Binds one incident to onItemClick, so a no-argument click calls it with that incident.
 */
package com.jalvibex.dtbm.ui.screens

import com.jalvibex.dtbm.model.Incident

internal class MapIncidentClickAction(
    private val onItemClick: Function1<Incident, Unit>,
    private val inc: Incident
) : Function0<Unit> {
    override fun invoke() {
        onItemClick(inc)
    }
}
