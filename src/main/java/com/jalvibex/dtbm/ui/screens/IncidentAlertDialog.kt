/*
 * Shows a modal alert for one incoming incident event. It picks an icon, heading and accent colour
 * from the event's type, or from its action when the type matches none of the three known values.
 * A coloured header band sits above a white body with severity and status badges, the event name,
 * optional project/task context and note, a hint line, and two buttons. The dialog holds no state
 * of its own: back press, an outside tap and the left button all call onDismiss, and the right
 * button calls onView. The caller decides how long it stays shown by whether it keeps composing
 * it.
 */
package com.jalvibex.dtbm.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties

import com.jalvibex.dtbm.model.IncidentEvent
import com.jalvibex.dtbm.ui.components.IncidentSeverityBadge
import com.jalvibex.dtbm.ui.components.IncidentStatusBadge

@Composable
fun IncidentAlertDialog(
    event: IncidentEvent,
    onView: () -> Unit,
    onDismiss: () -> Unit,
) {
    // The type is checked first and the action is read only in the else branch, so an event with
    // one of the three listed types ignores its action. An action matching none of the listed
    // values, including null, gets the generic bell entry. The chosen accent is reused for both
    // the header background and the view button.
    val (icon, title, accent) = when (event.type) {
        "incident-created" -> Triple("⚠️", "新疑似险情预警", Color(0xFFFF4D4F))
        "incident-suggestion" -> Triple("💬", "新处置建议", Color(0xFF1677FF))
        "incident-decision" -> Triple("🚩", "处置决策已下达", Color(0xFF1677FF))
        else -> when (event.action) {
            "关闭" -> Triple("🔒", "疑似险情已关闭", Color(0xFF8C8C8C))
            "受理" -> Triple("🛠️", "疑似险情已受理", Color(0xFFFA8C16))
            "备注" -> Triple("🗒️", "疑似险情新增备注", Color(0xFF1677FF))
            "重新打开" -> Triple("🔄", "疑似险情重新打开", Color(0xFFFA8C16))
            "处置记录" -> Triple("📝", "新增处置记录", Color(0xFF1677FF))
            "更新" -> Triple("✏️", "疑似险情信息已更新", Color(0xFF1677FF))
            "现场影像解译" -> Triple("🖼️", "影像解译已更新", Color(0xFF1677FF))
            "处理完成" -> Triple("✅", "疑似险情处理完成", Color(0xFF52C41A))
            else -> Triple("🔔", "疑似险情有更新", Color(0xFF1677FF))
        }
    }
    // This flag only switches the hint line's wording.
    val isCreate = event.type == "incident-created"

    // Setting usePlatformDefaultWidth to false removes the platform's default dialog width limit,
    // so the 0.86 fraction below sets the width.
    Dialog(
        onDismissRequest = onDismiss,
        properties = DialogProperties(usePlatformDefaultWidth = false),
    ) {
        // The surface takes 86% of the available width: on a 360dp wide window that is about
        // 309.6dp.
        Surface(
            modifier = Modifier.fillMaxWidth(0.86f),
            shape = RoundedCornerShape(16.dp),
            color = Color.White,
        ) {
            Column {
                // The background is applied before the padding, so the accent colour also fills
                // the 18dp vertical padding of the header band.
                Column(
                    modifier = Modifier
                        .fillMaxWidth()
                        .background(accent)
                        .padding(vertical = 18.dp),
                    horizontalAlignment = Alignment.CenterHorizontally,
                ) {
                    Text(icon, fontSize = 40.sp)
                    Spacer(modifier = Modifier.height(4.dp))
                    Text(title, color = Color.White, fontSize = 18.sp, fontWeight = FontWeight.Bold)
                }
                // spacedBy puts 12dp only between children that are actually emitted, so skipped
                // context or note lines leave no empty gap.
                Column(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(20.dp),
                    verticalArrangement = Arrangement.spacedBy(12.dp),
                    horizontalAlignment = Alignment.CenterHorizontally,
                ) {
                    Row(
                        horizontalArrangement = Arrangement.spacedBy(8.dp),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        IncidentSeverityBadge(event.severity)
                        IncidentStatusBadge(event.status)
                    }
                    // Only a null name falls back to the default label; an empty name is shown as
                    // it is, because no blank check is made here.
                    Text(
                        event.name ?: "新疑似险情",
                        color = Color(0xFF222222),
                        fontSize = 18.sp,
                        fontWeight = FontWeight.Bold,
                        textAlign = TextAlign.Center,
                    )
                    // Each part is kept only when it is non-null and non-blank and is given its
                    // label prefix; kept parts are joined with a full-width space. For example, a
                    // project set with a blank task yields just the project part, and if both are
                    // missing the result is an empty string and the Text below is skipped.
                    val contextText = listOfNotNull(
                        event.projectName?.takeIf { it.isNotBlank() }?.let { "工程：$it" },
                        event.taskName?.takeIf { it.isNotBlank() }?.let { "任务：$it" },
                    ).joinToString("　")
                    if (contextText.isNotBlank()) {
                        Text(
                            contextText,
                            color = Color(0xFF555555),
                            fontSize = 13.sp,
                            textAlign = TextAlign.Center,
                        )
                    }
                    // The note line is emitted only for a non-null, non-blank note.
                    event.note?.takeIf { it.isNotBlank() }?.let {
                        Text(
                            it,
                            color = Color(0xFF333333),
                            fontSize = 13.sp,
                            textAlign = TextAlign.Center,
                        )
                    }
                    Text(
                        if (isCreate) "请及时查看并处置" else "点击查看详情",
                        color = Color(0xFF999999),
                        fontSize = 13.sp,
                    )
                    // Both buttons carry weight 1f, so they split the row's width equally after
                    // the 12dp gap and share a fixed 46dp height.
                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(top = 4.dp),
                        horizontalArrangement = Arrangement.spacedBy(12.dp),
                        verticalAlignment = Alignment.Top,
                    ) {
                        OutlinedButton(
                            onClick = onDismiss,
                            modifier = Modifier
                                .weight(1f)
                                .height(46.dp),
                            shape = RoundedCornerShape(8.dp),
                        ) {
                            Text("暂不查看")
                        }
                        // The filled view button uses the same accent colour as the header, so its
                        // colour follows the event's type or action.
                        Button(
                            onClick = onView,
                            modifier = Modifier
                                .weight(1f)
                                .height(46.dp),
                            shape = RoundedCornerShape(8.dp),
                            colors = ButtonDefaults.buttonColors(containerColor = accent),
                        ) {
                            Text("查看")
                        }
                    }
                }
            }
        }
    }
}
