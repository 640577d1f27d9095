/*
 * Returns contentType for the item at index in items.
 */
package com.jalvibex.dtbm.ui.screens

class TimeChipContentType(
    private val contentType: (Any?) -> Any?,
    private val items: List<*>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
