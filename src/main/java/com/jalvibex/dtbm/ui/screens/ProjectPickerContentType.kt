/*
 * Adapts a per-item contentType function into a lookup by index into items.
 */
package com.jalvibex.dtbm.ui.screens

internal class ProjectPickerContentType(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
