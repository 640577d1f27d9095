/*
 * Holds fixed label and placeholder composables for the incident detail dialog as object
 * properties, so each lambda is created once and the same instance is reused. Lambdas with a
 * RowScope receiver match the content slot of Material3 buttons, and plain lambdas fit title and
 * placeholder slots.
 */
package com.jalvibex.dtbm.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.sp

// Shared, state-free composable lambdas used by the incident detail dialog.
object ComposableSingletonsIncidentDetailDialogKt {
    internal val confirmAssignLabel: @Composable RowScope.() -> Unit = {
        Text("确定指派")
    }

    /**
     * Only this label and handlingButtonLabel set their own text color; the rest use the
     * surrounding content color.
     */
    internal val unassignLabel: @Composable RowScope.() -> Unit = {
        Text("取消指派", color = Color(0xFFE67E22))
    }

    internal val closeLabel: @Composable RowScope.() -> Unit = {
        Text("关闭")
    }

    internal val assignDialogTitle: @Composable () -> Unit = {
        Text("指派巡堤员受理")
    }

    /**
     * With maxLines = 1, a long label on a narrow button is clipped instead of wrapping to a
     * second line.
     */
    internal val suggestionButtonLabel: @Composable RowScope.() -> Unit = {
        Text("处置建议", fontSize = 14.sp, maxLines = 1)
    }

    internal val handlingButtonLabel: @Composable RowScope.() -> Unit = {
        Text("疑似险情处置", color = Color.White, fontSize = 14.sp, maxLines = 1)
    }

    internal val suggestionPlaceholder: @Composable () -> Unit = {
        Text("填写处置建议…")
    }

    internal val handlingContentPlaceholder: @Composable () -> Unit = {
        Text("处置说明（文字可缺省）…")
    }

    internal val notePlaceholder: @Composable () -> Unit = {
        Text("处理备注（可选）")
    }

    internal val addNoteLabel: @Composable RowScope.() -> Unit = {
        Text("添加备注", maxLines = 1)
    }
}
