package com.jalvibex.dtbm.ui.screens

// Maps a lazy list index to the key of the item at that index.
class TaskIncidentsKey(
    private val key: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    /**
     * Index must be below items.size; key receives the item, not the index.
     */
    override fun invoke(index: Int): Any? = key(items[index])
}
