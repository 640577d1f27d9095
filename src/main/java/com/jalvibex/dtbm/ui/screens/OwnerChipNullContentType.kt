package com.jalvibex.dtbm.ui.screens

/** Default content type block for owner chips: always null. */
object OwnerChipNullContentType : (Any?) -> Nothing? {
    /**
     * Ignores the item, so every owner chip shares one content type.
     */
    override fun invoke(item: Any?): Nothing? = null
}
