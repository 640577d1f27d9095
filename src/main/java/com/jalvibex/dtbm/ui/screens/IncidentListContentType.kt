/*
 * Maps a lazy-list position to the content type computed for the incident at that index in items.
 */
package com.jalvibex.dtbm.ui.screens

import com.jalvibex.dtbm.model.Incident

class IncidentListContentType(
    private val contentType: (Incident) -> Any?,
    private val items: List<Incident>
) : Function1<Int, Any?> {
    override fun invoke(i: Int): Any? = contentType(items[i])
}
