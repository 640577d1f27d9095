/*
 * Renders small status labels for tasks, incidents, equipment and priorities as Compose
 * composables. Most badges choose a colour by matching the raw status string in a when expression,
 * resolve the display text, and pass both to the private StatusPill. StatusPill draws a tinted,
 * fully rounded row holding a coloured dot and the label. IncidentSeverityBadge and PriorityBadge
 * instead draw a plain Text over a fixed light background with 4dp corners. No state is shared,
 * and each badge only maps its string argument to colours and text.
 */
package com.jalvibex.dtbm.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.jalvibex.dtbm.constants.EquipmentStatusConst
import com.jalvibex.dtbm.constants.TaskStatus

@Composable
fun StatusBadge(status: String, modifier: Modifier = Modifier) {
    // Only the first and third parts of the triple are used here, because the pill tints its own
    // background from the text colour. For example, "working" yields blue and the label 工作中.
    val (color, _, displayText) = getStatusColors(status)

    StatusPill(
        text = displayText,
        color = color,
        modifier = modifier
    )
}

@Composable
fun TaskStatusBadge(status: String, modifier: Modifier = Modifier) {
    // Codes outside the four listed fall back to a darker grey, while the label still comes from
    // TaskStatus.getDisplayName.
    val color = when (status) {
        "completed" -> Color(0xFF52C41A)
        "pending" -> Color(0xFFFAAD14)
        "in-progress" -> Color(0xFF1890FF)
        "cancelled" -> Color(0xFF999999)
        else -> Color(0xFF666666)
    }
    val displayText = TaskStatus.getDisplayName(status)

    StatusPill(
        text = displayText,
        color = color,
        modifier = modifier
    )
}

@Composable
fun IncidentStatusBadge(status: String?, modifier: Modifier = Modifier) {
    // A null status is shown as 未知 and is coloured grey because it matches no branch. The when
    // matches the displayed Chinese text itself, so callers must pass these exact strings rather
    // than codes.
    val statusText = status ?: "未知"
    val color = when (statusText) {
        "待处理" -> Color(0xFFFF4D4F) // Red
        "处理中" -> Color(0xFFFA8C16) // Orange
        "已处理" -> Color(0xFF52C41A) // Green
        "已关闭" -> Color(0xFF999999) // Grey
        else -> Color(0xFF999999)
    }

    StatusPill(
        text = statusText,
        color = color,
        modifier = modifier
    )
}

@Composable
fun IncidentSeverityBadge(severity: String?, modifier: Modifier = Modifier) {
    val severityText = severity ?: "未知"
    // Destructures a Pair into a text colour and an explicit background, unlike the pills, which
    // derive their background through alpha.
    val (color, backgroundColor) = when (severityText) {
        "特别严重" -> Color(0xFFFF4D4F) to Color(0xFFFFF2F0) // Red
        "严重" -> Color(0xFFFA8C16) to Color(0xFFFFF7E6) // Orange
        "一般" -> Color(0xFF1890FF) to Color(0xFFE6F7FF) // Blue
        "轻微" -> Color(0xFF52C41A) to Color(0xFFF6FFED) // Green
        else -> Color(0xFF999999) to Color(0xFFF5F5F5) // Grey
    }

    // A plain Text with no dot, drawn at 14sp, larger than the 12sp pill label.
    Text(
        text = severityText,
        modifier = modifier
            .background(backgroundColor, RoundedCornerShape(4.dp))
            .padding(horizontal = 8.dp, vertical = 2.dp),
        color = color,
        fontSize = 14.sp
    )
}

@Composable
fun EquipmentStatusBadge(status: String?, modifier: Modifier = Modifier) {
    // A null status matches no branch and gets the default grey.
    val color = when (status) {
        "working" -> Color(0xFF1890FF) // Blue
        "idle" -> Color(0xFF52C41A) // Green
        "maintenance" -> Color(0xFFFF4D4F) // Red
        "offline" -> Color(0xFF999999) // Gray
        else -> Color(0xFF666666) // Default Gray
    }
    // Null is turned into an empty string before the lookup, since the display name is fetched
    // with a non-null argument.
    val displayText = EquipmentStatusConst.getDisplayName(status ?: "")

    StatusPill(
        text = displayText,
        color = color,
        modifier = modifier
    )
}

/**
 * 现代风格的状态药丸组件
 */
@Composable
private fun StatusPill(
    text: String,
    color: Color,
    modifier: Modifier = Modifier
) {
    // The background is the same colour at 10% alpha, so one colour drives the dot, the text and
    // the tint. RoundedCornerShape(50) is a percentage, which gives fully rounded ends.
    Row(
        modifier = modifier
            .background(
                color = color.copy(alpha = 0.1f),
                shape = RoundedCornerShape(50)
            )
            .padding(horizontal = 9.dp, vertical = 3.dp),
        horizontalArrangement = Arrangement.spacedBy(4.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // 小圆点
        Box(
            modifier = Modifier
                .size(6.dp)
                .background(
                    color = color,
                    shape = CircleShape
                )
        )
        
        // 文字
        Text(
            text = text,
            color = color,
            fontSize = 12.sp,
            fontWeight = FontWeight.Medium
        )
    }
}

@Composable
fun PriorityBadge(priority: String?, modifier: Modifier = Modifier) {
    // Returning early emits nothing, so a null priority leaves no badge in the layout.
    if (priority == null) return
    // An unrecognised priority is shown as its raw value on grey.
    val (color, backgroundColor, text) = when (priority) {
        "high" -> Triple(Color(0xFFFF4D4F), Color(0xFFFFF2F0), "高")
        "medium" -> Triple(Color(0xFFFAAD14), Color(0xFFFFFBE6), "中")
        "low" -> Triple(Color(0xFF52C41A), Color(0xFFF6FFED), "低")
        else -> Triple(Color(0xFF666666), Color(0xFFF5F5F5), priority)
    }

    Text(
        text = text,
        modifier = modifier
            .background(backgroundColor, RoundedCornerShape(4.dp))
            .padding(horizontal = 6.dp, vertical = 2.dp),
        color = color,
        fontSize = 11.sp
    )
}

/**
 * Returns the colors for a given status
 * @return Triple<textColor, backgroundColor, statusText>
 */
private fun getStatusColors(status: String): Triple<Color, Color, String> {
    // The three when blocks must list the same keys, or a status added to only one of them gets
    // mismatched defaults. An unknown status keeps its raw text with the default greys, so
    // "retired" shows "retired".
    val textColor = when (status) {
        "offline" -> Color(0xFF999999) // Gray
        "completed" -> Color(0xFF52C41A) // Green  
        "pending" -> Color(0xFFFAAD14) // Orange
        "in-progress" -> Color(0xFF1890FF) // Blue
        "idle" -> Color(0xFF52C41A) // Green
        "maintenance" -> Color(0xFFFF4D4F) // Red
        "cancelled" -> Color(0xFF999999) // Gray
        "working" -> Color(0xFF1890FF) // Blue
        else -> Color(0xFF666666) // Default Gray
    }
    
    val backgroundColor = when (status) {
        "offline" -> Color(0xFFF5F5F5) // Light Gray
        "completed" -> Color(0xFFF6FFED) // Light Green
        "pending" -> Color(0xFFFFFBE6) // Light Orange
        "in-progress" -> Color(0xFFE6F7FF) // Light Blue
        "idle" -> Color(0xFFF6FFED) // Light Green
        "maintenance" -> Color(0xFFFFF2F0) // Light Red
        "cancelled" -> Color(0xFFF5F5F5) // Light Gray
        "working" -> Color(0xFFE6F7FF) // Light Blue
        else -> Color(0xFFF5F5F5) // Default Light Gray
    }
    
    // 使用不同的显示文本
    val displayText = when (status) {
        "offline" -> "离线"
        "completed" -> "已完成"
        "pending" -> "待处理"
        "in-progress" -> "进行中"
        "idle" -> "空闲"
        "maintenance" -> "维护中"
        "cancelled" -> "已取消"
        "working" -> "工作中"
        else -> status
    }
    
    return Triple(textColor, backgroundColor, displayText)
}
