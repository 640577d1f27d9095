/*
 * Holds prebuilt composable lambdas (icons, field labels, button captions and a top bar) for the
 * evaluation tab's water level, event and reading forms. Each value is created once when the
 * object is first used, so callers hand the same lambda instance to their slots on every
 * recomposition. Plain labels are typed `() -> Unit` for text-field slots, and submit captions
 * take a `RowScope` receiver to match Material3 button content.
 */
package com.jalvibex.dtbm.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Sensors
import androidx.compose.material.icons.filled.Warning
import androidx.compose.material.icons.filled.WaterDrop
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

internal object ComposableSingletonsEvalTabContent {
  /**
   * This is the only icon here with a content description; the other icons pass null and are
   * treated as decorative by accessibility services.
   */
  internal val backIcon: @Composable () -> Unit = { Icon(imageVector = Icons.AutoMirrored.Default.ArrowBack, contentDescription = "返回") }

  /**
   * The back callback is an empty lambda, so pressing back in this prebuilt bar does nothing.
   */
  internal val projectTopBar: @Composable () -> Unit = { EvalTopBar(title = "健康等级评价", onBack = {}) }

  /**
   * Each section icon is 20dp; this one uses the shared EvalBlue tint, while the event and reading
   * icons use fixed ARGB colors.
   */
  internal val waterIcon: @Composable () -> Unit = { Icon(Icons.Default.WaterDrop, null, Modifier.size(20.dp), EvalBlue) }

  internal val eventIcon: @Composable () -> Unit = { Icon(Icons.Default.Warning, null, Modifier.size(20.dp), Color(0xFFE65100)) }

  internal val readingIcon: @Composable () -> Unit = { Icon(Icons.Default.Sensors, null, Modifier.size(20.dp), Color(0xFF00695C)) }

  internal val stationLabel: @Composable () -> Unit = { Text("桩号 (m，选填)") }

  /**
   * The `RowScope` receiver lets this caption be passed directly as the content of a Material3
   * button.
   */
  internal val newRecordLabel: @Composable (RowScope.() -> Unit) = { Text("+ 新建记录（同一指标不同桩号时；不点则本次提交仍更新原记录）", color = EvalBlue, fontSize = 12.sp) }

  internal val enumPlaceholder: @Composable () -> Unit = { Text("请选择或输入") }

  internal val submitObservationLabel: @Composable (RowScope.() -> Unit) = { Text("提交（DRAFT，待管理端复核）", fontSize = 15.sp) }

  internal val currentLevelLabel: @Composable () -> Unit = { Text("当前水位", fontSize = 13.sp) }

  internal val forecastLevelLabel: @Composable () -> Unit = { Text("预报水位", fontSize = 13.sp) }

  internal val waterLevelLabel: @Composable () -> Unit = { Text("水位值 (m) *") }

  internal val riverTempLabel: @Composable () -> Unit = { Text("河温 (℃，R6I05 同步判级用)") }

  /**
   * The label only states the forecast_horizon_h limit; nothing in this lambda checks the value.
   */
  internal val leadTimeLabel: @Composable () -> Unit = { Text("预报提前期 (h，需在 forecast_horizon_h 内)") }

  internal val submitWaterLevelLabel: @Composable (RowScope.() -> Unit) = { Text("提交（DRAFT）", fontSize = 15.sp) }

  internal val occurredAtLabel: @Composable () -> Unit = { Text("发生时间 (yyyy-MM-dd HH:mm:ss) *") }

  internal val stakeStartLabel: @Composable () -> Unit = { Text("起桩号 (m)") }

  internal val stakeEndLabel: @Composable () -> Unit = { Text("止桩号 (m)") }

  internal val submitEventLabel: @Composable (RowScope.() -> Unit) = { Text("登记（DRAFT）", fontSize = 15.sp) }

  internal val readingValueLabel: @Composable () -> Unit = { Text("读数 (m) *") }

  internal val readAtLabel: @Composable () -> Unit = { Text("读数时间 (yyyy-MM-dd HH:mm:ss) *") }

  internal val readingIndicatorLabel: @Composable () -> Unit = { Text("关联指标（如 R7I05，选填）") }

  /**
   * Same 15sp `RowScope` caption shape as the other submit buttons, so the forms' buttons render
   * consistently.
   */
  internal val submitReadingLabel: @Composable (RowScope.() -> Unit) = { Text("提交读数（DRAFT）", fontSize = 15.sp) }
}
