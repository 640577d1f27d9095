/*
 * Declaration order is not the bar order, which visibleDestinationsFor sets, and MainContent finds
 * tabs by value with indexOf rather than by ordinal. The label also serves as the icon's content
 * description.
 */
package com.jalvibex.dtbm

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Folder
import androidx.compose.material.icons.filled.HealthAndSafety
import androidx.compose.material.icons.filled.Home
import androidx.compose.material.icons.filled.Person
import androidx.compose.material.icons.filled.Router
import androidx.compose.material.icons.filled.Warning
import androidx.compose.ui.graphics.vector.ImageVector

/** Bottom-bar destinations: each entry pairs a label with its icon. */
enum class MainDestinations(val label: String, val icon: ImageVector) {
    HOME("首页", Icons.Default.Home),
    PROJECT("工程", Icons.Default.Folder),
    DEVICE("设备", Icons.Default.Router),
    INCIDENT("疑似险情", Icons.Default.Warning),
    EVAL("健康评估", Icons.Default.HealthAndSafety),
    PROFILE("我的", Icons.Default.Person),
}
