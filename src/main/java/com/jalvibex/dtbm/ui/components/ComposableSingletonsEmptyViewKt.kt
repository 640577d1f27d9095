/*
 * Holds one composable lambda that renders a 14sp "重试" label inside a retry button's row content.
 */
package com.jalvibex.dtbm.ui.components

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.sp

object ComposableSingletonsEmptyViewKt {
  /** 重试按钮的内容 */
  internal val retryButtonContent: @Composable RowScope.() -> Unit = {
    Text("重试", fontSize = 14.sp)
  }
}
