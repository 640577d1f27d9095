package com.jalvibex.dtbm.ui.screens

// Default content type of a list item: none.
object TemListNullContentType : (Any) -> Any? {
    /**
     * Ignores the item, so every item shares the same null type.
     */
    override fun invoke(item: Any): Any? = null
}
