/*
 * Draws the lazy list row at an index as an incident card whose click reports that row's incident.
 */
package com.jalvibex.dtbm.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import com.jalvibex.dtbm.model.Incident

class TaskIncidentsItem(
    private val items: List<Any?>,
    private val onIncidentClick: (Incident) -> Unit,
) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(
        scope: LazyItemScope,
        index: Int,
    ) {
        // The cast throws ClassCastException if this entry is not an Incident.
        val inc = items[index] as Incident
        // The handler is remembered under the callback and the incident, so it is rebuilt only
        // when one of them changes.
        IncidentCard(
            incident = inc,
            onClick = remember(onIncidentClick, inc) { TaskIncidentClick(onIncidentClick, inc) },
        )
    }
}
