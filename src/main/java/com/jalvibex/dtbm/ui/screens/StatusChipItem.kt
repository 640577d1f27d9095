/*
 * Renders one status filter chip per lazy-list index, in two variants. StatusChipItem reads a
 * (value, label) pair and marks the chip selected when selectedStatus holds that value. On click
 * it runs a SetStatusFilterAction built from the view model and value. MapStatusChipItem does the
 * same against mapStatus and writes the chosen key into that state on click. Both fold the change
 * bits for scope and index into dirty, may skip the body, and keep onClick in the composer so it
 * survives recompositions until its inputs change.
 */
package com.jalvibex.dtbm.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.sourceInformation
import androidx.compose.runtime.sourceInformationMarkerEnd
import androidx.compose.runtime.sourceInformationMarkerStart
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import com.jalvibex.dtbm.viewmodel.IncidentViewModel

/** Lazy row item: one status [FilterChip] built from a (value, label) pair. */
class StatusChipItem(
    private val items: List<*>,
    private val viewModel: IncidentViewModel,
    private val selectedStatus: State<*>
) : (LazyItemScope, Int, Composer, Int) -> Unit {
    /**
     * changed carries the caller's per-argument change bits: mask 0x6 for scope and mask 0x30 for
     * index.
     */
    override fun invoke(
        scope: LazyItemScope,
        index: Int,
        composer: Composer,
        changed: Int
    ) {
        sourceInformation(composer, "C152@7074L22:LazyDsl.kt#428nma")
        var dirty: Int = changed
        // When the caller left scope's bits at 0, the composer is asked instead: 0x4 means changed
        // and 0x2 means unchanged.
        if ((changed and 0x6) == 0) {
            dirty = dirty or (if (composer.changed(scope)) 0x4 else 0x2)
        }
        if ((changed and 0x30) == 0) {
            dirty = dirty or (if (composer.changed(index)) 0x20 else 0x10)
        }
        // The body is skipped only when scope and index are unchanged, bit 0x1 is clear, bit 0x80
        // is set and the composer allows skipping. For example, changed=0 with nothing changed
        // gives dirty=0x12; 0x12 and 0x93 is 0x12, not 0x92, so the body runs.
        if ((dirty and 0x93) == 0x92 && composer.skipping) {
            composer.skipToGroupEnd()
            return
        }
        if (isTraceInProgress()) {
            traceEventStart(-632812321, dirty, -1, "androidx.compose.foundation.lazy.items.<anonymous> (LazyDsl.kt:152)")
        }
        // Each element must be a Pair<String, String>; any other element throws
        // ClassCastException.
        val (value: String, label: String) = items[index] as Pair<String, String>
        composer.startReplaceGroup(-224831365)
        sourceInformation(composer, "C*310@12204L36,307@12046L220:IncidentTabContent.kt#7jrik7")
        val selected: Boolean = selectedStatus.value == value
        sourceInformationMarkerStart(composer, 824036240, "CC(remember):IncidentTabContent.kt#9igjgp")
        // The non-short-circuit or runs both checks, so the composer compares viewModel by
        // identity and value by equality on every pass.
        val invalid: Boolean = composer.changedInstance(viewModel) or composer.changed(value)
        var onClick: Any? = composer.rememberedValue()
        // Composer.Empty marks the first composition, when nothing has been remembered yet.
        if (invalid || onClick === Composer.Empty) {
            onClick = SetStatusFilterAction(viewModel, value)
            composer.updateRememberedValue(onClick)
        }
        sourceInformationMarkerEnd(composer)
        FilterChip(label, selected, onClick as Function0<Unit>, composer, 0)
        // Closes the group opened by startReplaceGroup; the two calls must stay paired.
        composer.endReplaceGroup()
        if (isTraceInProgress()) {
            traceEventEnd()
        }
    }
}

// Lazy-list item body for the map status filter chips.
class MapStatusChipItem(
    private val items: List<Pair<String, String>>,
    private val mapStatus: MutableState<String>
) : Function4<LazyItemScope, Int, Composer, Int, Unit> {
    override fun invoke(
        scope: LazyItemScope,
        index: Int,
        composer: Composer,
        changed: Int
    ) {
        sourceInformation(composer, "C152@7074L22:LazyDsl.kt#428nma")
        var dirty = changed
        if (changed and 6 == 0) {
            dirty = dirty or (if (composer.changed(scope)) 4 else 2)
        }
        if (changed and 48 == 0) {
            dirty = dirty or (if (composer.changed(index)) 32 else 16)
        }
        if (dirty and 147 == 146 && composer.skipping) {
            composer.skipToGroupEnd()
            return
        }
        if (isTraceInProgress()) {
            traceEventStart(-632812321, dirty, -1, "androidx.compose.foundation.lazy.items.<anonymous> (LazyDsl.kt:152)")
        }
        // The list is typed here, so no cast is needed; an out-of-range index throws.
        val item = items[index]
        composer.startReplaceGroup(-1925915364)
        sourceInformation(composer, "C*402@17267L21,402@17199L90:IncidentTabContent.kt#7jrik7")
        val key = item.first
        val label = item.second
        val selected = mapStatus.value == key
        sourceInformationMarkerStart(composer, 1184801794, "CC(remember):IncidentTabContent.kt#9igjgp")
        // Only key is compared, so the lambda is rebuilt just when key changes.
        val invalid = composer.changed(key)
        var onClick = composer.rememberedValue()
        if (invalid || onClick === Composer.Empty) {
            // Writing key into mapStatus lets the selected check above mark this chip on the next
            // recomposition.
            onClick = {
                mapStatus.value = key
            }
            composer.updateRememberedValue(onClick)
        }
        sourceInformationMarkerEnd(composer)
        FilterChip(label, selected, onClick as () -> Unit, composer, 0)
        composer.endReplaceGroup()
        if (isTraceInProgress()) {
            traceEventEnd()
        }
    }
}
