package com.jalvibex.dtbm.network

import android.content.Context
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.jalvibex.dtbm.model.AppMessage
import java.io.File
import kotlin.math.abs
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/** 本地消息记录：新消息在前，保存在 files/message_history.json，重启后仍在。 */
object MessageHistoryStore {
    private const val FILE_NAME = "message_history.json"
    private val gson = Gson()
    private val listType = object : TypeToken<List<AppMessage>>() {}.type
    private val _messages = MutableStateFlow<List<AppMessage>>(emptyList())
    val messages: StateFlow<List<AppMessage>> = _messages.asStateFlow()
    @Volatile private var loaded = false

    private fun file(context: Context) = File(context.applicationContext.filesDir, FILE_NAME)

    @Synchronized
    fun load(context: Context) {
        val f = file(context)
        _messages.value = if (f.exists()) {
            try { gson.fromJson<List<AppMessage>>(f.readText(), listType) ?: emptyList() } catch (_: Exception) { emptyList() }
        } else emptyList()
        loaded = true
    }

    /**
     * 保存一条消息。id 已存在，或 30 秒内已有类型、事件、标题、正文都相同的消息（如同一事件经 WebSocket
     * 与推送各到一次）时视为重复，不保存并返回 false。
     */
    @Synchronized
    fun add(context: Context, msg: AppMessage): Boolean {
        if (!loaded) load(context)
        val repeat = _messages.value.any {
            it.id == msg.id || (it.type == msg.type && it.incidentId == msg.incidentId &&
                it.title == msg.title && it.body == msg.body && abs(it.at - msg.at) < 30_000)
        }
        if (repeat) return false
        _messages.value = listOf(msg) + _messages.value
        file(context).writeText(gson.toJson(_messages.value))
        return true
    }

    @Synchronized
    fun clear(context: Context) {
        _messages.value = emptyList()
        loaded = true
        file(context).delete()
    }
}
