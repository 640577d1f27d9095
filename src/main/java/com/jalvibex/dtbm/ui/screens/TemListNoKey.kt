package com.jalvibex.dtbm.ui.screens

// Default content type of a list item: none.
object TemListNoKey : (Any) -> Any? {
    /**
     * Ignores the item, so every item shares the same null type.
     */
    override fun invoke(it: Any): Any? = null
}
