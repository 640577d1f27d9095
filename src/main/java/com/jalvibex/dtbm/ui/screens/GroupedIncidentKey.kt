package com.jalvibex.dtbm.ui.screens

import com.jalvibex.dtbm.model.Incident

class GroupedIncidentKey(
    private val key: (Incident) -> Any,
    private val items: List<Incident>
) : Function1<Int, Any> {
    /**
     * Maps a lazy-list position to the key computed for the incident at that index in items.
     */
    override fun invoke(i: Int): Any = key(items[i])
}
