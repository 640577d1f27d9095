/*
 * Turns a list index into the key that key computes for that pair.
 */
package com.jalvibex.dtbm.ui.screens

class StatusItemKey(
    private val key: Function1<Pair<String, String>, Any>,
    private val items: List<Pair<String, String>>
) : Function1<Int, Any> {
    override fun invoke(index: Int): Any {
        return key(items[index])
    }
}
