/*
 * Draws a TEMCard for the record at a given index, with a click handler bound to that record.
 */
package com.jalvibex.dtbm.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import com.jalvibex.dtbm.model.TransientElectromagnetic

class TemListItem(
    private val items: List<TransientElectromagnetic>,
    private val onItemClick: (TransientElectromagnetic) -> Unit
) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope, index: Int) {
        val item = items[index]
        // Keyed on callback and item, the handler is reused across recompositions until either
        // changes.
        TEMCard(item, remember(onItemClick, item) { TemItemClick(onItemClick, item) })
    }
}
