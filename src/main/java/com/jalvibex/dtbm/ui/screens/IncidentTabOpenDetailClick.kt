/*
 * Binds one incident to openDetail, so invoking the action with no arguments opens that incident's
 * detail.
 */
package com.jalvibex.dtbm.ui.screens

import com.jalvibex.dtbm.model.Incident

internal class IncidentTabOpenDetailClick(
    private val openDetail: (Incident) -> Unit,
    private val inc: Incident
) : () -> Unit {
    override fun invoke() {
        openDetail(inc)
    }
}
