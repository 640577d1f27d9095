/*
 * Maps an index to key(items[index]); an out-of-range index throws.
 */
package com.jalvibex.dtbm.ui.screens

import com.jalvibex.dtbm.model.ChatContact

internal class ChatListItemsKey(
    private val key: (Any) -> Any,
    private val items: List<ChatContact>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any = key(items[index])
}
