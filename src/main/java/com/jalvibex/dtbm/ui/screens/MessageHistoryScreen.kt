/*
 * Shows the message history held by MessageHistoryStore, with a back action and a clear action.
 * When the screen opens, it asks the store to load using the current context. It then watches the
 * store's messages as Compose state, so any new list, including one after clearing, redraws the
 * header and the list. Each message is drawn by MessageCard with its time formatted as "MM-dd
 * HH:mm".
 */
package com.jalvibex.dtbm.ui.screens

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.jalvibex.dtbm.model.AppMessage
import com.jalvibex.dtbm.network.MessageHistoryStore
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/** 历史消息页：展示历史消息列表，支持清空。 */
@Composable
fun MessageHistoryScreen(onBack: () -> Unit) {
    val context = LocalContext.current
    // The Unit key runs the load once, when the screen enters composition, and not again on
    // recomposition.
    LaunchedEffect(Unit) { MessageHistoryStore.load(context) }
    val messages by MessageHistoryStore.messages.collectAsState()
    // remember keeps one formatter across recompositions instead of building a new one for each
    // frame.
    val fmt = remember { SimpleDateFormat("MM-dd HH:mm", Locale.CHINA) }
    // The system back gesture does the same thing as tapping the header's back text.
    BackHandler { onBack() }

    Column(Modifier.fillMaxSize().background(Color(0xFFF5F6F8))) {
        Row(
            Modifier.fillMaxWidth().background(Color.White).padding(horizontal = 8.dp, vertical = 12.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Text(
                "‹ 返回",
                modifier = Modifier.clickable { onBack() }.padding(horizontal = 8.dp, vertical = 4.dp),
                color = Color(0xFF1890FF), fontSize = 15.sp,
            )
            Spacer(Modifier.width(4.dp))
            Text("历史消息", color = Color(0xFF333333), fontSize = 17.sp, fontWeight = FontWeight.Bold)
            // The weighted spacer takes up the free width, which pushes the clear action to the
            // right edge.
            Spacer(Modifier.weight(1f))
            // The clear action appears only when the list has items, and the clear result comes
            // back through the observed messages.
            if (messages.isNotEmpty()) {
                Text(
                    "清空",
                    modifier = Modifier.clickable { MessageHistoryStore.clear(context) }
                        .padding(horizontal = 12.dp, vertical = 4.dp),
                    color = Color(0xFFFF4D4F), fontSize = 14.sp,
                )
            }
        }
        HorizontalDivider(color = Color(0xFFECECEC))

        if (messages.isEmpty()) {
            // weight(1f) fills the height left under the header, so the placeholder text is
            // centred in the rest of the screen.
            Box(Modifier.weight(1f).fillMaxWidth().padding(40.dp), contentAlignment = Alignment.Center) {
                Text("暂无历史消息", color = Color(0xFF999999), fontSize = 13.sp)
            }
        } else {
            LazyColumn(
                Modifier.weight(1f).fillMaxWidth().padding(horizontal = 12.dp, vertical = 8.dp),
                verticalArrangement = Arrangement.spacedBy(8.dp),
            ) {
                // Keying by id ties each row to its message when the list changes, and Compose
                // rejects duplicate keys, so ids must be unique in the list.
                items(messages, key = { it.id }) { message ->
                    MessageCard(message, fmt.format(Date(message.at)))
                }
            }
        }
    }
}

@Composable
private fun MessageCard(message: AppMessage, time: String) {
    // Types other than the two named ones get the default blue title colour.
    val titleColor = when (message.type) {
        "incident-created" -> Color(0xFFFA8C16)
        "incident-decision" -> Color(0xFFCF1322)
        else -> Color(0xFF1890FF)
    }
    Column(
        Modifier.fillMaxWidth()
            .background(Color.White, RoundedCornerShape(10.dp))
            .padding(12.dp),
        verticalArrangement = Arrangement.spacedBy(4.dp),
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            // The weighted title takes the remaining width, so the time stays at the right end
            // even when the title is long.
            Text(
                message.title, color = titleColor, fontSize = 14.sp, fontWeight = FontWeight.Bold,
                modifier = Modifier.weight(1f),
            )
            Text(time, color = Color(0xFF999999), fontSize = 11.sp)
        }
        // Empty or whitespace-only bodies are skipped, leaving a card with only its title row.
        if (message.body.isNotBlank()) {
            Text(message.body, color = Color(0xFF333333), fontSize = 13.sp, lineHeight = 19.sp)
        }
    }
}
