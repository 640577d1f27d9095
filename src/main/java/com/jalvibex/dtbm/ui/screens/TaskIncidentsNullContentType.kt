package com.jalvibex.dtbm.ui.screens

// Default content type for lazy list items: no content type.
object TaskIncidentsNullContentType : (Any?) -> Nothing? {
    /**
     * Returns null for every item, so all items share one content type.
     */
    override fun invoke(item: Any?): Nothing? = null
}
