/*
 * Draws one row of a lazy list of evaluation indicators as a tappable card, acting as the
 * composable (LazyItemScope, Int) lambda that list items take. For the given index it reads the
 * indicator from items, then derives submitted and reviewed flags and an observation count from
 * the shared UI state. These three values pick the card colour, the check icon and the status
 * suffix, and a tap hands the item to vm.openIndicator.
 */
package com.jalvibex.dtbm.ui.screens

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.jalvibex.dtbm.model.EvalIndicatorDef
import com.jalvibex.dtbm.viewmodel.EvalViewModel

class EvalIndicatorItemContent(
    private val items: List<EvalIndicatorDef>,
    private val state: EvalViewModel.EvalUiState,
    private val vm: EvalViewModel
) :
    @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope, index: Int) {
        val item = items[index]
        val hasSubmit = item.indicatorCode in state.submittedCodes
        val hasReview = item.indicatorCode in state.reviewedCodes
        // Scans every observation on each row, so the count covers all records carrying this
        // indicator code.
        val recordCount = state.observations.count { it.indicatorCode == item.indicatorCode }

        // Submitted indicators get a light green background instead of the theme surface, and the
        // click lambda is remembered per vm and item so recomposition reuses it until either
        // changes.
        Card(
            modifier = Modifier
                .fillMaxWidth()
                .padding(vertical = 5.dp)
                .clickable(
                    onClick = remember(vm, item) { { vm.openIndicator(item) } }
                ),
            shape = RoundedCornerShape(10.dp),
            colors = CardDefaults.cardColors(
                containerColor = if (hasSubmit) Color(0xFFE8F5E9) else MaterialTheme.colorScheme.surface
            )
        ) {
            Row(modifier = Modifier.padding(14.dp), verticalAlignment = Alignment.CenterVertically) {
                // Status icon: green once submitted
                if (hasSubmit) {
                    Icon(Icons.Default.CheckCircle, null,
                        modifier = Modifier.size(20.dp), tint = EvalGreen)
                    Spacer(Modifier.width(8.dp))
                }

                // Weight 1f gives the text column the leftover width, which keeps the chevron at
                // the right edge.
                Column(modifier = Modifier.weight(1f)) {
                    Text(
                        // module code + indicator code + name
                        text = "${item.moduleCode} ${item.indicatorCode} · ${item.name}",
                        fontWeight = FontWeight.Medium,
                        fontSize = 14.sp,
                        maxLines = 2, overflow = TextOverflow.Ellipsis
                    )
                    // Record count wins over submit state: 3 records shows "3 条记录" even when
                    // reviewed, a single submitted and reviewed record shows "已复核", and
                    // unsubmitted with at most one record gives an empty label.
                    val statusLabel = when {
                        recordCount > 1 -> "$recordCount 条记录"
                        hasSubmit -> if (hasReview) "已复核" else "已提交(DRAFT)"
                        else -> ""
                    }
                    // weightPct is truncated, so 12.7 shows 12%. Null components count as 0, and
                    // the separator is added only for a non-empty label.
                    Text(
                        text = "权重 ${item.weightPct.toInt()}% · ${item.components?.size ?: 0} 项" +
                                if (statusLabel.isEmpty()) "" else " · $statusLabel",
                        fontSize = 12.sp, color = Color.Gray
                    )
                }
                Text("›", fontSize = 20.sp, color = Color.Gray)
            }
        }
    }
}
