package com.jalvibex.dtbm.ui.screens

import com.jalvibex.dtbm.model.ChatMessage

internal class ChatConversationItemsContentType(
    private val contentType: (Any?) -> Any?,
    private val items: List<ChatMessage>,
) : (Int) -> Any? {
    /**
     * index must be a valid index into items; the element goes to contentType.
     */
    override fun invoke(index: Int): Any? = contentType(items[index])
}
