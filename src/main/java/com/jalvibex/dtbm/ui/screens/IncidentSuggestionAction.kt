package com.jalvibex.dtbm.ui.screens

import com.jalvibex.dtbm.model.Incident

/**
 * Binds one incident to the SUGGESTION page; the card passes it as onSuggestion.
 */
internal class IncidentSuggestionAction(
  private val openPageFor: (Long, IncidentPageMode) -> Unit,
  private val inc: Incident,
) : () -> Unit {
  override fun invoke() {
    openPageFor(inc.id, IncidentPageMode.SUGGESTION)
  }
}
