/*
 * Shows the message at one lazy-list index as a MessageBubble.
 */
package com.jalvibex.dtbm.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State

import com.jalvibex.dtbm.model.ChatMessage

internal class ChatConversationItemContent(
    private val items: List<ChatMessage>,
    private val myId: State<Long?>,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        val item = items[index]
        // True only when senderId equals myId.value; reading the State here recomposes the item
        // when that value changes.
        MessageBubble(
            item,
            item.senderId == myId.value,
        )
    }
}
