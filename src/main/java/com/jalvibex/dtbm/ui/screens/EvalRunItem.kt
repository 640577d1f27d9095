/*
 * Renders one evaluation run as a clickable card in a lazy list, taking the run from the given
 * list by index. The click handler is an EvalRunClick built from the view model and the run. It is
 * held with remember keyed on both, so recompositions reuse the same handler until either of them
 * changes. A header row shows the run id and a status chip. Below it come the survey date and,
 * when present, the warning level.
 */
package com.jalvibex.dtbm.ui.screens

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.AssistChip
import androidx.compose.material3.AssistChipDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.jalvibex.dtbm.model.EvalRun
import com.jalvibex.dtbm.viewmodel.EvalViewModel

@Composable
internal fun LazyItemScope.EvalRunItem(
    items: List<EvalRun>,
    index: Int,
    vm: EvalViewModel,
) {
      // Throws IndexOutOfBoundsException when index lies outside items, so the caller must pass a
      // position within this same list.
      val run = items[index]
      val onClick = remember(vm, run) { EvalRunClick(vm, run) }
      Card(
        modifier = Modifier.fillMaxWidth().padding(vertical = 6.dp).clickable(onClick = onClick),
        shape = RoundedCornerShape(10.dp)
      ) {
        Column(modifier = Modifier.padding(14.dp)) {
          Row(verticalAlignment = Alignment.CenterVertically) {
            Text(
              text = "\u6279\u6b21 #${run.id}",
              fontSize = 16.sp,
              fontWeight = FontWeight.SemiBold
            )
            Spacer(modifier = Modifier.width(8.dp))
            // The match is exact and case-sensitive: only "DRAFT" gets the first container color,
            // and every other status value gets the second.
            val isDraft = run.status == "DRAFT"
            AssistChip(
              onClick = {},
              label = EvalRunChipLabel(
                run = run
              ),
              colors = AssistChipDefaults.assistChipColors(
                containerColor = if (isDraft) Color(0xFFFFF3E0) else Color(0xFFE8F5E9)
              )
            )
          }
          Spacer(modifier = Modifier.height(6.dp))
          Text(text = "\u8c03\u67e5\u65e5\u671f: ${run.surveyDate}", color = Color.Gray, fontSize = 13.sp)
          // When metWarningLevel is null this line is left out entirely, so cards in the same list
          // can differ in height.
          run.metWarningLevel?.let {
            Text(
              text = "\u8fd0\u884c\u9884\u8b66\u7b49\u7ea7: $it",
              color = Color.Gray,
              fontSize = 13.sp
            )
          }
        }
      }
}
