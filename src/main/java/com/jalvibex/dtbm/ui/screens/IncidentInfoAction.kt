/*
 * Invoked as the card's onClick, opens the INFO page for one incident's id.
 */
package com.jalvibex.dtbm.ui.screens

import com.jalvibex.dtbm.model.Incident

internal class IncidentInfoAction(
  private val openPageFor: (Long, IncidentPageMode) -> Unit,
  private val inc: Incident,
) : () -> Unit {
  override fun invoke() {
    openPageFor(inc.id, IncidentPageMode.INFO)
  }
}
