package com.jalvibex.dtbm.ui.screens

// Maps a list index to the content type of the item at that position.
internal class ItemContentType(
    private val contentType: (Any) -> Any?,
    private val items: List<Any>,
) : Function1<Int, Any?> {
    /**
     * Index must lie within items; a null content type is allowed.
     */
    override fun invoke(index: Int): Any? = contentType(items[index])
}
