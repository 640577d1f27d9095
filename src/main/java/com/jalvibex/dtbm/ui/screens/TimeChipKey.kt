/*
 * Index-to-key adapter: key(items[index]); out-of-range indexes throw.
 */
package com.jalvibex.dtbm.ui.screens

class TimeChipKey(
    private val key: (Any?) -> Any?,
    private val items: List<*>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = key(items[index])
}
