/*
 * Renders one lazy-list row. It reads the incident at the given index, remembers a click handler
 * that passes that incident to openDetail, and draws a DiagnosisCard. The composer flags first
 * decide whether the row can be skipped. Otherwise the body runs in its own replace group, wrapped
 * in trace events when tracing is on.
 */
package com.jalvibex.dtbm.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.sourceInformation
import androidx.compose.runtime.sourceInformationMarkerEnd
import androidx.compose.runtime.sourceInformationMarkerStart
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart

import com.jalvibex.dtbm.model.Incident

// Lazy-list item body that shows one incident as a diagnosis card.
class DiagnosisCardItem(
    private val items: List<Incident>,
    private val openDetail: (Incident) -> Unit
) : Function4<LazyItemScope, Int, Composer, Int, Unit> {
    override fun invoke(
        scope: LazyItemScope,
        index: Int,
        composer: Composer,
        changed: Int
    ) {
        sourceInformation(composer, "C152@7074L22:LazyDsl.kt#428nma")
        // Scope flags (mask 6) become 4 if the scope changed and 2 if not. Index flags (mask 48)
        // become 32 or 16 in the same way. Each is set only when the caller left those bits unset.
        var dirty = changed
        if (changed and 6 == 0) {
            dirty = dirty or (if (composer.changed(scope)) 4 else 2)
        }
        if (changed and 48 == 0) {
            dirty = dirty or (if (composer.changed(index)) 32 else 16)
        }
        // Returning here happens before the replace group opens, so group starts and ends stay
        // balanced.
        if (dirty and 147 == 146 && composer.skipping) {
            composer.skipToGroupEnd()
            return
        }
        if (isTraceInProgress()) {
            traceEventStart(-632812321, dirty, -1, "androidx.compose.foundation.lazy.items.<anonymous> (LazyDsl.kt:152)")
        }
        // items[index] throws if index lies outside items, so the list must match the item count
        // the lazy list was given.
        val incident = items[index]
        composer.startReplaceGroup(-1076053843)
        sourceInformation(composer, "C*465@20799L19,465@20759L60:IncidentTabContent.kt#7jrik7")
        sourceInformationMarkerStart(composer, 380931821, "CC(remember):IncidentTabContent.kt#9igjgp")
        // The handler is rebuilt only on first use or when openDetail or the incident instance
        // changes, so the card otherwise gets the same lambda on every recomposition.
        val invalid = composer.changed(openDetail) or composer.changedInstance(incident)
        var onClick = composer.rememberedValue()
        if (invalid || onClick === Composer.Empty) {
            onClick = {
                openDetail(incident)
            }
            composer.updateRememberedValue(onClick)
        }
        sourceInformationMarkerEnd(composer)
        DiagnosisCard(incident, onClick as () -> Unit, composer, 0)
        composer.endReplaceGroup()
        if (isTraceInProgress()) {
            traceEventEnd()
        }
    }
}
