package com.jalvibex.dtbm.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.sourceInformation
import androidx.compose.runtime.sourceInformationMarkerEnd
import androidx.compose.runtime.sourceInformationMarkerStart
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart

// Lazy-list item body for the map status filter chips.
class StatusChipItem(
    private val items: List<Pair<String, String>>,
    private val mapStatus: MutableState<String>
) : Function4<LazyItemScope, Int, Composer, Int, Unit> {
    /**
     * Draws the status chip at index; it is selected when its key equals mapStatus.
     */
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
        // Skips the item when scope and index are reported unchanged and skipping is allowed.
        if (dirty and 147 == 146 && composer.skipping) {
            composer.skipToGroupEnd()
            return
        }
        if (isTraceInProgress()) {
            traceEventStart(-632812321, dirty, -1, "androidx.compose.foundation.lazy.items.<anonymous> (LazyDsl.kt:152)")
        }
        val item = items.get(index)
        composer.startReplaceGroup(-1925915364)
        sourceInformation(composer, "C*402@17267L21,402@17199L90:IncidentTabContent.kt#7jrik7")
        val key = item.component1()
        val label = item.component2()
        val selected = mapStatus.value == key
        sourceInformationMarkerStart(composer, 1184801794, "CC(remember):IncidentTabContent.kt#9igjgp")
        // Only a change of key rebuilds the callback; mapStatus is not compared.
        val invalid = composer.changed(key)
        var onClick = composer.rememberedValue()
        if (invalid || onClick === Composer.Empty) {
            // Tapping writes this chip's key into mapStatus, so this chip becomes the selected
            // one.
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
