/*
 * Wraps a per-item key function as a lookup by index into items.
 */
package com.jalvibex.dtbm.ui.screens

internal class ProjectPickerKey(
    private val key: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = key(items[index])
}
