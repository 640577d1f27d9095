/*
 * Turns a list index into the lazy-list key computed for the incident there.
 */
package com.jalvibex.dtbm.ui.screens

import com.jalvibex.dtbm.model.Incident

class MapItemKey(
    private val key: Function1<Incident, Any>,
    private val items: List<Incident>
) : Function1<Int, Any> {
    override fun invoke(index: Int): Any {
        return key(items[index])
    }
}
