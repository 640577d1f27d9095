package com.jalvibex.dtbm.ui.screens

import com.jalvibex.dtbm.model.ChatContact

internal class ChatListItemsContentType(
    private val contentType: (Any?) -> Any?,
    private val items: List<ChatContact>,
) : (Int) -> Any? {
    /**
     * index must be a valid index into items; the element goes to contentType.
     */
    override fun invoke(index: Int): Any? = contentType(items[index])
}
