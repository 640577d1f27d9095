package com.jalvibex.dtbm.model

/**
 * 推送的呼叫事件, type 区分事件类型, 默认为 call-response; 其余字段均可为空.
 */
data class CallEvent(
    val type: String = "call-response",
    val callId: Long? = null,
    val incidentId: Long? = null,
    val name: String? = null,
    val severity: String? = null,
    val county: String? = null,
    val deadline: String? = null,
    val recipientId: Long? = null,
    val recipientLevel: Int? = null,
    val status: String? = null,
    val escalatedFromId: Long? = null,
    val handlingSuggestion: String? = null,      // 处理建议
    val instruction: String? = null             // 分派指令
)
