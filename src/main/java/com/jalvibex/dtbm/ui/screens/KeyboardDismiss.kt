/*
 * Clears Compose focus, which hides the soft keyboard, whenever the element carrying this modifier
 * is tapped; apply it to a screen's root container.
 */
package com.jalvibex.dtbm.ui.screens

import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.composed
import androidx.compose.ui.focus.FocusManager
import androidx.compose.ui.input.pointer.PointerInputScope
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalFocusManager

/**
 * 点击时调用 clearFocus，收起软键盘。
 * 在页面容器根节点加 [Modifier.dismissKeyboardOnTap] 即可。
 */
fun Modifier.dismissKeyboardOnTap(): Modifier =
    composed {
        val focusManager: FocusManager = LocalFocusManager.current
        // Remembered per focus manager, so recomposition reuses the same gesture lambda and builds
        // a new one only when the manager changes.
        val onTap: suspend PointerInputScope.() -> Unit =
            remember(focusManager) {
                {
                    detectTapGestures(
                        onTap = { focusManager.clearFocus() },
                    )
                }
            }
        pointerInput(Unit, onTap)
    }
