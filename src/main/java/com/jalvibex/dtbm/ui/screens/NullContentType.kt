package com.jalvibex.dtbm.ui.screens

// Content type used when the list items don't specify one.
internal object NullContentType : Function1<Any, Nothing?> {
    /**
     * Returns null for every item, so all items share one content type.
     */
    override fun invoke(value: Any): Nothing? = null
}
