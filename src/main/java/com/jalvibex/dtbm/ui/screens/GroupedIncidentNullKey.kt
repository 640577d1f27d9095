package com.jalvibex.dtbm.ui.screens

/**
 * Always yields null, whatever argument it receives.
 */
object GroupedIncidentNullKey : Function1<Any?, Nothing?> {
    override fun invoke(p1: Any?): Nothing? = null
}
