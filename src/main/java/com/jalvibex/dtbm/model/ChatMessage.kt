package com.jalvibex.dtbm.model

// 消息
data class ChatMessage(
    val id: Long? = null,
    val content: String? = null,
    val senderId: Long? = null,
    val senderName: String? = null,
    val targetUserId: Long? = null,
    val createdAt: String? = null,
    val timestamp: Long? = null
)
