/*
 * Accumulates pinch and drag input into caller-owned scale and offset states on every transform
 * event.
 */
package com.jalvibex.dtbm.ui.screens

import androidx.compose.foundation.gestures.detectTransformGestures
import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.PointerInputScope

/**
 * 全屏查看器手势：双指缩放 + 单指拖动。单指拖动仅在放大状态下才真正平移，
 * 缩放回 1 倍时偏移归零。
 */
suspend fun PointerInputScope.detectFullscreenGestures(
    scale: MutableState<Float>,
    offset: MutableState<Offset>
) {
    detectTransformGestures { _, pan, zoom, _ ->
        scale.value = (scale.value * zoom).coerceIn(1f, 5f)
        // Checked after clamping: scale 1.2 times zoom 0.5 gives 0.6, clamped to 1, so the pan
        // resets.
        offset.value = if (scale.value <= 1f) {
            Offset.Zero
        } else {
            offset.value + pan
        }
    }
}
