/*
 * Maps a list position to the key of the item stored there.
 */
package com.jalvibex.dtbm.ui.screens

class GprListKey(
    private val key: (Any?) -> Any,
    private val items: List<Any?>
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
