/*
 * Turns a list index into the content type returned for the pair at that index.
 */
package com.jalvibex.dtbm.ui.screens

class StatusItemContentType(
    private val contentType: Function1<Pair<String, String>, Any?>,
    private val items: List<Pair<String, String>>
) : Function1<Int, Any?> {
    override fun invoke(index: Int): Any? {
        return contentType(items[index])
    }
}
