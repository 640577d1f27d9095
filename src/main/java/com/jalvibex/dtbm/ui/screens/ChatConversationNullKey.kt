/*
 * A key or content-type function that returns null for every item.
 */
package com.jalvibex.dtbm.ui.screens

internal object ChatConversationNullKey : (Any?) -> Any? {
    override fun invoke(item: Any?): Any? = null
}
