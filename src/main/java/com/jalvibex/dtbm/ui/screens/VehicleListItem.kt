/*
 * Draws a VehicleCard for the vehicle at a given index, with its live status and a click handler
 * bound to it.
 */
package com.jalvibex.dtbm.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import com.jalvibex.dtbm.model.Vehicle
import com.jalvibex.dtbm.model.VehicleLiveStatus

class VehicleListItem(
    private val items: List<Vehicle>,
    private val onItemClick: (Vehicle) -> Unit,
    private val liveStatusMap: Map<String, VehicleLiveStatus>
) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope, index: Int) {
        val item = items[index]
        VehicleCard(
            item,
            item.deviceNo?.let { liveStatusMap[it] },
            remember(onItemClick, item) { VehicleItemClick(onItemClick, item) }
        )
    }
}
