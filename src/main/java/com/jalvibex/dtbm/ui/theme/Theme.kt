/*
 * Builds one fixed light Material 3 color scheme and passes it to MaterialTheme, so any composable
 * wrapped in DtbmTheme reads these colors through MaterialTheme.colorScheme.
 */
package com.jalvibex.dtbm.ui.theme

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

// 应用配色：与各页面使用的颜色一致（主色 #1890FF）
private val DtbmColors = lightColorScheme(
    primary = Color(0xFF1890FF),
    onPrimary = Color.White,
    primaryContainer = Color(0xFFE6F7FF),
    onPrimaryContainer = Color(0xFF1890FF),
    secondary = Color(0xFF52C41A),
    onSecondary = Color.White,
    error = Color(0xFFFF4D4F),
    onError = Color.White,
    background = Color(0xFFF5F6F8),
    onBackground = Color(0xFF333333),
    surface = Color.White,
    onSurface = Color(0xFF333333),
    surfaceVariant = Color(0xFFF5F5F5),
    onSurfaceVariant = Color(0xFF666666),
    outline = Color(0xFFD9D9D9),
)

@Composable
fun DtbmTheme(content: @Composable () -> Unit) {
    // No dark or dynamic scheme is chosen here, so the same colors apply whatever the system
    // setting is; typography and shapes stay at the MaterialTheme defaults.
    MaterialTheme(colorScheme = DtbmColors, content = content)
}
