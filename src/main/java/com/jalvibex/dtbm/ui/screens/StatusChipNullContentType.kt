package com.jalvibex.dtbm.ui.screens

/** Default content type block for status chips: always null. */
object StatusChipNullContentType : (Any?) -> Nothing? {
    /**
     * Ignores the item, so every status chip shares one content type.
     */
    override fun invoke(item: Any?): Nothing? = null
}
