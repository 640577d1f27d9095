package com.jalvibex.dtbm.ui.screens

/** Default content type block for time chips: always null. */
object TimeChipNullKey : (Any?) -> Nothing? {
    /**
     * Ignores the item, so every time chip shares one content type.
     */
    override fun invoke(it: Any?): Nothing? = null
}
