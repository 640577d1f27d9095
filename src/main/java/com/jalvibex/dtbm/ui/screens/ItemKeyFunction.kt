/*
 * Turns a per-item key function into a per-index one by looking up items[index] and keying that
 * item.
 */
package com.jalvibex.dtbm.ui.screens

private class ItemKeyFunction(
    private val key: Function1<Any, Any>,
    private val items: List<Any>
) : Function1<Int, Any> {
    override fun invoke(
        index: Int
    ): Any = key(items[index])
}
