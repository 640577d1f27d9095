package com.jalvibex.dtbm.ui.screens

// Maps a list index to the key of the item at that position.
internal class ItemKey(
    private val key: (Any) -> Any,
    private val items: List<Any>,
) : Function1<Int, Any> {
    /**
     * Index must lie within items; otherwise indexing throws IndexOutOfBoundsException.
     */
    override fun invoke(index: Int): Any = key(items[index])
}
