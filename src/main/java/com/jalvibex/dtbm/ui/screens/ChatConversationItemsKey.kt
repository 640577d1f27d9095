package com.jalvibex.dtbm.ui.screens

import com.jalvibex.dtbm.model.ChatMessage

internal class ChatConversationItemsKey(
    private val key: (Any?) -> Any,
    private val items: List<ChatMessage>,
) : (Int) -> Any? {
    /**
     * p1 must be a valid index into items, or this throws.
     */
    override fun invoke(p1: Int): Any? = key(items[p1])
}
