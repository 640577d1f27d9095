/*
 * Renders the lazy-list row at an index as an IncidentCard, binding its click, suggestion and
 * handling callbacks to openPageFor with that incident's id and the matching page mode.
 */
package com.jalvibex.dtbm.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import com.jalvibex.dtbm.model.Incident

class IncidentItemContent(
  private val items: List<Incident>,
  private val openPageFor: (Long, IncidentPageMode) -> Unit,
) {
  @Composable
  fun LazyItemScope.Item(index: Int) {
    val inc = items[index]
    // Keyed on openPageFor and inc, each action is rebuilt only when either changes, so
    // recompositions hand the card the same instances.
    val openInfo = remember(openPageFor, inc) {
      IncidentInfoAction(
        openPageFor = openPageFor,
        inc = inc,
      )
    }
    val openSuggestions = remember(openPageFor, inc) {
      IncidentSuggestionAction(
        openPageFor = openPageFor,
        inc = inc,
      )
    }
    val openHandling = remember(openPageFor, inc) {
      IncidentHandlingAction(
        openPageFor = openPageFor,
        inc = inc,
      )
    }

    IncidentCard(
      incident = inc,
      onClick = openInfo,
      onSuggestion = openSuggestions,
      onHandling = openHandling,
    )
  }
}
