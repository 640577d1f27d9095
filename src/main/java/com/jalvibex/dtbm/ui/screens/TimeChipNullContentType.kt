package com.jalvibex.dtbm.ui.screens

/** Default content type block for time chips: always null. */
object TimeChipNullContentType : (Any?) -> Nothing? {
    /**
     * Ignores the item, so every time chip shares one content type.
     */
    override fun invoke(item: Any?): Nothing? = null
}
