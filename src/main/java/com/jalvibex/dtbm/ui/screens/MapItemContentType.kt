/*
 * Turns a list index into whatever contentType returns for the incident at that index.
 */
package com.jalvibex.dtbm.ui.screens

import com.jalvibex.dtbm.model.Incident

class MapItemContentType(
    private val contentType: Function1<Incident, Any?>,
    private val items: List<Incident>
) : Function1<Int, Any?> {
    override fun invoke(index: Int): Any? {
        return contentType(items[index])
    }
}
