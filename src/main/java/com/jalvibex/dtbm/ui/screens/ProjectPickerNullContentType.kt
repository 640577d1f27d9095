package com.jalvibex.dtbm.ui.screens

/**
 * Returns null for every item, so all project rows share one content type.
 */
internal object ProjectPickerNullContentType : (Any?) -> Nothing? {
    override fun invoke(item: Any?): Nothing? = null
}
