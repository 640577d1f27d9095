package com.jalvibex.dtbm.ui.screens

import com.jalvibex.dtbm.model.ChatMessage

internal class ChatConversationItemsKey(
    private val key: (Any?) -> Any,
    private val items: List<ChatMessage>,
) : (Int) -> Any? {
    /**
     * index must be a valid index into items, or this throws.
     */
    override fun invoke(index: Int): Any? = key(items[index])
}
