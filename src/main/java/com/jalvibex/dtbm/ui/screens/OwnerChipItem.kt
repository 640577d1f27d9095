/*
 * Renders one filter chip of a lazy list. Each item pairs a filter key with a label, and a chip is
 * selected when ownerFilter equals its key. Two branches, each in its own replace group, build the
 * click handler: the project chip clears the owner filter and then sets showProjectPicker, while
 * any other chip sets the owner filter to its key. Handlers are remembered, so recompositions
 * reuse them until their inputs change. Reading the two State values during composition ties each
 * chip's label and selection to those states.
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

// Lazy-list item body for the owner filter chips; the "project" chip opens the project picker.
class OwnerChipItem(
    private val items: List<Pair<String, String>>,
    private val viewModel: IncidentViewModel,
    private val selectedProjectIds: State<Set<Long>>,
    private val ownerFilter: State<String>,
    private val showProjectPicker: MutableState<Boolean>
) : Function4<LazyItemScope, Int, Composer, Int, Unit> {
    override fun invoke(
        scope: LazyItemScope,
        index: Int,
        composer: Composer,
        changed: Int
    ) {
        sourceInformation(composer, "C152@7074L22:LazyDsl.kt#428nma")
        // Scope flags (mask 6) become 4 or 2, and index flags (mask 48) become 32 or 16, depending
        // on whether each changed. Each is set only when the caller left those bits unset.
        var dirty = changed
        if (changed and 6 == 0) {
            dirty = dirty or (if (composer.changed(scope)) 4 else 2)
        }
        if (changed and 48 == 0) {
            dirty = dirty or (if (composer.changed(index)) 32 else 16)
        }
        // Skipping returns before any replace group opens, so starts and ends stay paired.
        if (dirty and 147 == 146 && composer.skipping) {
            composer.skipToGroupEnd()
            return
        }
        if (isTraceInProgress()) {
            traceEventStart(-632812321, dirty, -1, "androidx.compose.foundation.lazy.items.<anonymous> (LazyDsl.kt:152)")
        }
        val item = items[index]
        composer.startReplaceGroup(792277622)
        sourceInformation(composer, "C:IncidentTabContent.kt#7jrik7")
        val key = item.first
        var label = item.second
        // Each branch has its own group key, so each branch's remembered handler keeps its own
        // slot when an item switches branches.
        if (key == "project") {
            composer.startReplaceGroup(792291571)
            sourceInformation(composer, "347@13861L168,344@13669L390")
            val count = selectedProjectIds.value.size
            // With three selected project ids, for example, the label becomes the fixed prefix
            // followed by (3). With none, the label stays item.second.
            if (count > 0) {
                label = "工程(" + count + ")"
            }
            val selected = ownerFilter.value == key
            sourceInformationMarkerStart(composer, -1636999492, "CC(remember):IncidentTabContent.kt#9igjgp")
            // This handler is keyed only on the view model instance. It clears the owner filter
            // before opening the picker.
            val invalid = composer.changedInstance(viewModel)
            var onClick = composer.rememberedValue()
            if (invalid || onClick === Composer.Empty) {
                onClick = {
                    viewModel.setOwnerFilter("")
                    showProjectPicker.value = true
                }
                composer.updateRememberedValue(onClick)
            }
            sourceInformationMarkerEnd(composer)
            FilterChip(label, selected, onClick as () -> Unit, composer, 0)
            composer.endReplaceGroup()
        } else {
            composer.startReplaceGroup(792855182)
            sourceInformation(composer, "356@14288L35,353@14121L232")
            val selected = ownerFilter.value == key
            sourceInformationMarkerStart(composer, -1636985961, "CC(remember):IncidentTabContent.kt#9igjgp")
            // Keying on key as well means a chip whose key changes gets a new handler that sets
            // the new key.
            val invalid = composer.changedInstance(viewModel) or composer.changed(key)
            var onClick = composer.rememberedValue()
            if (invalid || onClick === Composer.Empty) {
                onClick = {
                    viewModel.setOwnerFilter(key)
                }
                composer.updateRememberedValue(onClick)
            }
            sourceInformationMarkerEnd(composer)
            FilterChip(label, selected, onClick as () -> Unit, composer, 0)
            composer.endReplaceGroup()
        }
        composer.endReplaceGroup()
        if (isTraceInProgress()) {
            traceEventEnd()
        }
    }
}
