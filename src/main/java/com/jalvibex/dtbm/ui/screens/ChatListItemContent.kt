/*
 * Shows one chat-list entry by index as a contact row followed by a divider. Tapping the row calls
 * openDirect on the view model with that contact.
 */
package com.jalvibex.dtbm.ui.screens

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.HorizontalDivider
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

import com.jalvibex.dtbm.model.ChatContact
import com.jalvibex.dtbm.viewmodel.ChatViewModel

internal class ChatListItemContent(
    private val items: List<ChatContact>,
    private val viewModel: ChatViewModel,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        val contact = items[index]
        ContactRow(contact) { viewModel.openDirect(contact) }
        // The divider is inset 60dp from the start edge instead of spanning the full row width.
        HorizontalDivider(
            modifier = Modifier.padding(start = 60.dp),
            color = Color(0xFFF0F0F0),
        )
    }
}
