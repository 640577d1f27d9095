/*
 * Draws a GPRCard for the record at a given index, with a click handler bound to that record.
 */
package com.jalvibex.dtbm.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import com.jalvibex.dtbm.model.GroundPenetratingRadar

class GprListItem(
    private val items: List<GroundPenetratingRadar>,
    private val onItemClick: (GroundPenetratingRadar) -> Unit
) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope, index: Int) {
        val item = items[index]
        // Keyed on callback and item, the handler is reused across recompositions until either
        // changes.
        GPRCard(item, remember(onItemClick, item) { GprItemClick(onItemClick, item) })
    }
}
