/*
 * Renders one tappable incident row for a lazy list: severity and status badges on a shared line,
 * the title, optional decision and suggestion markers, and the start stake, followed by a divider.
 * Tapping anywhere in the column hands the same incident back through onItemClick. The item keeps
 * no state of its own and reads everything from the incident it is given.
 */
package com.jalvibex.dtbm.ui.screens

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.jalvibex.dtbm.model.Incident
import com.jalvibex.dtbm.ui.components.IncidentSeverityBadge
import com.jalvibex.dtbm.ui.components.IncidentStatusBadge

@Composable
fun LazyItemScope.MapIncidentListItem(
    incident: Incident,
    onItemClick: (Incident) -> Unit,
) {
    // clickable comes before padding, so the 14dp padding area is inside the tap target too.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .clickable { onItemClick(incident) }
            .padding(14.dp),
        verticalArrangement = Arrangement.spacedBy(6.dp),
    ) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            IncidentSeverityBadge(severity = incident.severity)
            IncidentStatusBadge(status = incident.status)
        }
        // A null name falls back to a label built from the incident id.
        Text(
            text = incident.name ?: "疑似险情#${incident.id}",
            color = Color(0xFF333333),
            fontSize = 15.sp,
            fontWeight = FontWeight.Medium,
        )
        val handlingSuggestion = incident.handlingSuggestion
        // A null count is treated as zero so it can be compared below.
        val suggestionCount = incident.suggestionCount ?: 0
        // The marker row is emitted only when at least one marker will show; otherwise an empty
        // row would still add a 6dp gap in the column.
        if (!handlingSuggestion.isNullOrBlank() || suggestionCount > 0) {
            Row(
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.Top,
            ) {
                if (!handlingSuggestion.isNullOrBlank()) {
                    Text(
                        text = "🚩 已下达处置决策",
                        color = Color(0xFFCF1322),
                        fontSize = 11.sp,
                        fontWeight = FontWeight.Medium,
                    )
                }
                if (suggestionCount > 0) {
                    // This branch runs only when the count is non-null and positive, so a count of
                    // 3 prints its number, never null.
                    Text(
                        text = "💬 处置建议 ${incident.suggestionCount}",
                        color = Color(0xFF389E0D),
                        fontSize = 11.sp,
                        fontWeight = FontWeight.Medium,
                    )
                }
            }
        }
        // The location line appears only when both startPos and its stake are non-null.
        incident.startPos?.stake?.let {
            Text(
                text = "📍 $it",
                color = Color(0xFF999999),
                fontSize = 12.sp,
            )
        }
    }
    // The divider sits outside the clickable column, so tapping it does not trigger onItemClick.
    HorizontalDivider(color = Color(0xFFF5F5F5))
}
