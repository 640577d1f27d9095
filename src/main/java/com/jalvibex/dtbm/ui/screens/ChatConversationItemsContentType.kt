package com.jalvibex.dtbm.ui.screens

import com.jalvibex.dtbm.model.ChatMessage

internal class ChatConversationItemsContentType(
    private val contentType: (Any?) -> Any?,
    private val items: List<ChatMessage>,
) : (Int) -> Any? {
    /**
     * p1 must be a valid index into items; the element goes to contentType.
     */
    override fun invoke(p1: Int): Any? = contentType(items[p1])
}
