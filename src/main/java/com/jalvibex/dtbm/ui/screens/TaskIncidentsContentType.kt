package com.jalvibex.dtbm.ui.screens

// Maps a lazy list index to the content type of the item at that index.
class TaskIncidentsContentType(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    /**
     * Index must be below items.size; contentType receives the item, not the index.
     */
    override fun invoke(index: Int): Any? = contentType(items[index])
}
