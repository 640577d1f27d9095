/*
 * Chat screen that switches between a contact list and a single conversation, driven by the
 * ChatViewModel's state flows. ChatScreen turns the start mode into a view-model call. It then
 * picks the list or the conversation view depending on whether the view model's target is null.
 * The list view opens a group or direct chat through the model. That sets target, and the screen
 * recomposes into ChatConversationView. The conversation's back action either closes the
 * conversation, which returns to the list, or leaves the screen entirely in GROUP mode.
 */
package com.jalvibex.dtbm.ui.screens

import android.widget.Toast
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.jalvibex.dtbm.model.ChatContact
import com.jalvibex.dtbm.model.ChatMessage
import com.jalvibex.dtbm.viewmodel.ChatViewModel

// 聊天入口模式：LIST 显示群聊入口与联系人，DIRECT 仅选择联系人一对一，GROUP 直接进群聊
@Composable
fun ChatScreen(
    onBack: () -> Unit,
    startMode: ChatStartMode? = ChatStartMode.LIST,
    viewModel: ChatViewModel = viewModel()
) {
    val toast by viewModel.toast.collectAsState()
    val ctx = LocalContext.current
    // The effect is keyed on the toast value, so each new non-null message is shown once and then
    // passed to consumeToast.
    LaunchedEffect(toast) { toast?.let { Toast.makeText(ctx, it, Toast.LENGTH_SHORT).show(); viewModel.consumeToast() } }
    // This reruns whenever startMode changes. GROUP opens the group chat at once. LIST, DIRECT and
    // a null mode all close any open conversation, so those modes always begin on the list.
    LaunchedEffect(startMode) {
        if (startMode == ChatStartMode.GROUP) viewModel.openGroup() else viewModel.closeConversation()
    }

    val target by viewModel.target.collectAsState()
    // A null startMode fails both GROUP checks, so it behaves like LIST: the list shows, including
    // the group entry.
    if (target == null) {
        // In GROUP mode nothing is drawn while target is still null, for example before openGroup
        // has set it.
        if (startMode != ChatStartMode.GROUP) {
            ChatListView(viewModel, onBack, oneToOne = startMode == ChatStartMode.DIRECT)
        }
    } else {
        // In GROUP mode there is no list to go back to, so back leaves the screen. Otherwise
        // closing the conversation resets target, and the list reappears.
        ChatConversationView(viewModel, onBack = {
            if (startMode == ChatStartMode.GROUP) onBack() else viewModel.closeConversation()
        })
    }
}

@Composable
private fun ChatListView(model: ChatViewModel, onBack: () -> Unit, oneToOne: Boolean = false) {
    val contacts by model.contacts.collectAsState()
    Column(Modifier.fillMaxSize().background(Color(0xFFF5F5F5)).dismissKeyboardOnTap()) {
        ChatTopBar(if (oneToOne) "一对一沟通" else "内部群沟通", onBack)
        // The group-chat entry row is shown only in the LIST layout. DIRECT mode lists contacts
        // alone.
        if (!oneToOne) {
        Row(
            Modifier.fillMaxWidth().background(Color.White)
                .clickable { model.openGroup() }.padding(16.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Text("📢", fontSize = 22.sp)
            Spacer(Modifier.width(12.dp))
            Column(Modifier.weight(1f)) {
                Text("内部群聊", color = Color(0xFF333333), fontSize = 16.sp, fontWeight = FontWeight.Medium)
                Text("全体巡堤员与管理员", color = Color(0xFF999999), fontSize = 12.sp)
            }
            Text(">", color = Color(0xFFCCCCCC))
        }
        }
        Text(if (oneToOne) "选择联系人" else "联系人（一对一）",
            Modifier.padding(start = 16.dp, top = 16.dp, end = 16.dp, bottom = 6.dp), color = Color(0xFF999999), fontSize = 13.sp)
        // The weight makes the list take all height left under the bar and headings.
        LazyColumn(Modifier.weight(1f).fillMaxWidth().background(Color.White)) {
            items(contacts) { c -> ContactRow(c) { model.openDirect(c) } }
            // This placeholder row is added only when there are no contacts.
            if (contacts.isEmpty()) item { Text("暂无联系人", Modifier.padding(16.dp), color = Color(0xFF999999)) }
        }
    }
}

@Composable
internal fun ContactRow(c: ChatContact, onClick: () -> Unit) {
    Row(
        Modifier.fillMaxWidth().clickable { onClick() }.padding(16.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // A 36dp box with an 18dp corner radius draws a circle as the avatar.
        Box(Modifier.size(36.dp).background(Color(0xFFE6F7FF), RoundedCornerShape(18.dp)), contentAlignment = Alignment.Center) {
            // The avatar shows the name's first character, or "?" when the name is null. An empty
            // name gives an empty avatar.
            Text((c.name ?: "?").take(1), color = Color(0xFF1890FF), fontWeight = FontWeight.Bold)
        }
        Spacer(Modifier.width(12.dp))
        Column(Modifier.weight(1f)) {
            // With no name, the row falls back to a label built from the id, e.g. id 7 gives
            // "用户7".
            Text(c.name ?: "用户${c.id}", color = Color(0xFF333333), fontSize = 15.sp)
            // isNullOrBlank carries a Kotlin contract, so department is smart-cast to non-null
            // inside this branch.
            if (!c.department.isNullOrBlank()) Text(c.department, color = Color(0xFF999999), fontSize = 12.sp)
        }
        Text(">", color = Color(0xFFCCCCCC))
    }
}

@Composable
private fun ChatConversationView(model: ChatViewModel, onBack: () -> Unit = { model.closeConversation() }) {
    val messages by model.messages.collectAsState()
    val myId by model.myId.collectAsState()
    val title by model.title.collectAsState()
    val connected by model.connected.collectAsState()
    var input by remember { mutableStateOf("") }
    val listState = rememberLazyListState()
    // Keyed on the message count, so it scrolls to the last item only when messages are added or
    // removed. An in-place update at the same size does not scroll.
    LaunchedEffect(messages.size) { if (messages.isNotEmpty()) listState.animateScrollToItem(messages.size - 1) }

    Column(Modifier.fillMaxSize().background(Color(0xFFF5F5F5)).dismissKeyboardOnTap()) {
        Row(
            Modifier.fillMaxWidth().background(Color.White).padding(horizontal = 12.dp).height(52.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Text("‹ 返回", Modifier.clickable { onBack() }, color = Color(0xFF1890FF), fontSize = 15.sp)
            Spacer(Modifier.width(12.dp))
            Text(title, Modifier.weight(1f), color = Color(0xFF333333), fontSize = 16.sp, fontWeight = FontWeight.Bold)
            // The label reflects the model's connected flow: green "online" text when true, grey
            // "connecting" text otherwise.
            Text(if (connected) "● 在线" else "○ 连接中", color = if (connected) Color(0xFF52C41A) else Color(0xFF999999), fontSize = 12.sp)
        }
        HorizontalDivider(color = Color(0xFFF0F0F0))
        LazyColumn(Modifier.weight(1f).fillMaxWidth().padding(12.dp), state = listState, verticalArrangement = Arrangement.spacedBy(10.dp)) {
            // A message counts as the user's own when its senderId equals the model's myId.
            items(messages) { m -> MessageBubble(m, mine = m.senderId == myId) }
        }
        Row(Modifier.fillMaxWidth().background(Color.White).padding(10.dp), verticalAlignment = Alignment.CenterVertically) {
            OutlinedTextField(input, { input = it }, Modifier.weight(1f), placeholder = { Text("输入消息") }, singleLine = false, maxLines = 3, shape = RoundedCornerShape(20.dp))
            Spacer(Modifier.width(8.dp))
            // The raw input, untrimmed, is sent and then the field is cleared. The button is
            // disabled while the input is blank, so whitespace-only text cannot be sent.
            Button({ model.send(input); input = "" }, shape = RoundedCornerShape(20.dp),
                colors = ButtonDefaults.buttonColors(containerColor = Color(0xFF1890FF)), enabled = input.isNotBlank()) { Text("发送") }
        }
    }
}

@Composable
internal fun MessageBubble(m: ChatMessage, mine: Boolean) {
    Row(Modifier.fillMaxWidth(), horizontalArrangement = if (mine) Arrangement.End else Arrangement.Start, verticalAlignment = Alignment.Top) {
        // Bubbles are capped at 78% of the row width. Alignment within that column puts own
        // messages on the right.
        Column(Modifier.fillMaxWidth(0.78f), horizontalAlignment = if (mine) Alignment.End else Alignment.Start) {
            // The sender name appears only on others' messages, with "?" when it is null.
            if (!mine) Text(m.senderName ?: "?", Modifier.padding(start = 4.dp, bottom = 2.dp), color = Color(0xFF999999), fontSize = 11.sp)
            Box(
                Modifier.background(if (mine) Color(0xFF1890FF) else Color.White, RoundedCornerShape(10.dp))
                    .padding(horizontal = 12.dp, vertical = 8.dp)
            ) { Text(m.content ?: "", color = if (mine) Color.White else Color(0xFF333333), fontSize = 15.sp) }
        }
    }
}

/**
 * Plain top bar with a back link and a title, used by the list view. The conversation view builds
 * its own bar so it can add the connection status.
 */
@Composable
private fun ChatTopBar(title: String, onBack: () -> Unit) {
    Row(
        Modifier.fillMaxWidth().background(Color.White).padding(horizontal = 12.dp).height(52.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Text("‹ 返回", Modifier.clickable { onBack() }, color = Color(0xFF1890FF), fontSize = 15.sp)
        Spacer(Modifier.width(12.dp))
        Text(title, color = Color(0xFF333333), fontSize = 16.sp, fontWeight = FontWeight.Bold)
    }
}
