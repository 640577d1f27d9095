/*
 * Holds the single back-to-list label composable for the incident map screen, kept in an object so
 * the same lambda instance is reused.
 */
package com.jalvibex.dtbm.ui.screens

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

// Shared, state-free composable lambdas used by the incident map screen.
object ComposableSingletonsIncidentMapScreenKt {
    /**
     * The padding is on the Text itself, so it adds space around the label inside whatever surface
     * hosts it.
     */
    internal val backToListLabel: @Composable () -> Unit = {
        Text(
            "← 返回列表",
            modifier = Modifier.padding(horizontal = 12.dp, vertical = 6.dp),
            color = Color.White,
            fontSize = 13.sp
        )
    }
}
