/*
 * Backs a chat screen by loading contacts, opening a group or direct conversation, and merging
 * pushed socket messages into the open one. Opening a conversation sets the target and title, then
 * replaces the message list with fetched history. The history job is cancelled whenever another
 * conversation opens or the current one closes. Sends are echoed locally before going over the
 * shared socket client. Incoming pushes are filtered against the target and the user's id.
 */
package com.jalvibex.dtbm.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.jalvibex.dtbm.DtbmApplication
import com.jalvibex.dtbm.model.ChatContact
import com.jalvibex.dtbm.model.ChatMessage
import com.jalvibex.dtbm.network.ChatWsClient
import com.jalvibex.dtbm.network.HttpClient
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

class ChatViewModel : ViewModel() {
    private val api = HttpClient.apiService
    private val authManager = DtbmApplication.getInstance().authManager

    /**
     * Null until the init coroutine reads the user id; until then, isMine in onIncoming is true
     * only for messages whose senderId is also null.
     */
    private val _myId = MutableStateFlow<Long?>(null)
    val myId: StateFlow<Long?> = _myId.asStateFlow()

    private val _contacts = MutableStateFlow<List<ChatContact>>(emptyList())
    val contacts: StateFlow<List<ChatContact>> = _contacts.asStateFlow()

    private val _messages = MutableStateFlow<List<ChatMessage>>(emptyList())
    val messages: StateFlow<List<ChatMessage>> = _messages.asStateFlow()

    /** 当前会话目标："all"=群聊, 否则为对方 userId；null=未打开会话 */
    private val _target = MutableStateFlow<String?>(null)
    val target: StateFlow<String?> = _target.asStateFlow()

    private val _title = MutableStateFlow("")
    val title: StateFlow<String> = _title.asStateFlow()

    private val _toast = MutableStateFlow<String?>(null)
    val toast: StateFlow<String?> = _toast.asStateFlow()

    val connected = ChatWsClient.connected

    /** The history request of the conversation being opened; opening another cancels it. */
    private var historyJob: Job? = null

    /**
     * These three coroutines run independently, so pushes can arrive before myId is set.
     */
    init {
        viewModelScope.launch { _myId.value = authManager.getUserId() }
        loadContacts()
        // 建立 WS 连接
        viewModelScope.launch {
            authManager.getToken()?.let { ChatWsClient.connect(it) }
        }
        // 收到推送：若属于当前会话则追加
        viewModelScope.launch {
            ChatWsClient.messages.collect { onIncoming(it) }
        }
    }

    fun consumeToast() { _toast.value = null }

    fun loadContacts() {
        viewModelScope.launch {
            try {
                val resp = api.getContacts()
                // An unsuccessful response or an exception leaves the previous contact list in
                // place.
                if (resp.success) _contacts.value = resp.data.orEmpty()
            } catch (_: Exception) {
            }
        }
    }

    fun openGroup() {
        _target.value = "all"
        _title.value = "内部群聊"
        // Cancelling first keeps a slower, earlier history response from overwriting the messages
        // of the conversation now opening.
        historyJob?.cancel()
        historyJob = viewModelScope.launch {
            _messages.value = try {
                api.getGroupHistory().let { if (it.success) it.data.orEmpty() else emptyList() }
            } catch (_: Exception) { emptyList() }
        }
    }

    fun openDirect(c: ChatContact) {
        // The target holds the id as a string, and onIncoming parses it back with toLongOrNull.
        _target.value = c.id.toString()
        _title.value = c.name ?: "用户${c.id}"
        historyJob?.cancel()
        historyJob = viewModelScope.launch {
            _messages.value = try {
                api.getDirectHistory(c.id).let { if (it.success) it.data.orEmpty() else emptyList() }
            } catch (_: Exception) { emptyList() }
        }
    }

    fun closeConversation() {
        // Cancelling stops a pending history load from refilling the list after it is cleared.
        historyJob?.cancel()
        _target.value = null
        _messages.value = emptyList()
    }

    fun send(content: String) {
        val tgt = _target.value ?: return
        val text = content.trim()
        if (text.isBlank()) return
        if (!ChatWsClient.connected.value) {
            _toast.value = "未连接，消息发送失败"
            return
        }
        // 乐观本地回显
        val local = ChatMessage(
            content = text,
            senderId = _myId.value,
            targetUserId = if (tgt == "all") null else tgt.toLongOrNull()
        )
        // Appended before the socket send, so the sender's own pushes are skipped in onIncoming to
        // avoid duplicates.
        _messages.value = _messages.value + local
        ChatWsClient.send(text, tgt)
    }

    private fun onIncoming(msg: ChatMessage) {
        val tgt = _target.value ?: return
        val me = _myId.value
        // 接收方规则：忽略自己发送的消息；群聊只收 targetUserId 为空；单聊收发方为当前会话的互为“对端”
        val isMine = msg.senderId == me
        when (tgt) {
            "all" -> {
                if (!isMine && msg.targetUserId == null) {
                    _messages.value = _messages.value + msg
                }
            }
            else -> {
                val peer = tgt.toLongOrNull()
                // With target "42" and me 7, a push is kept only if senderId is 42 and
                // targetUserId is 7; a push from 7 to 42 counts as mine and is dropped.
                if (!isMine && msg.senderId == peer && msg.targetUserId == me) {
                    _messages.value = _messages.value + msg
                }
            }
        }
    }
}
