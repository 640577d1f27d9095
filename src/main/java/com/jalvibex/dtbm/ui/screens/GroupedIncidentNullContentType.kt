package com.jalvibex.dtbm.ui.screens

/**
 * Always yields null, whatever argument it receives.
 */
object GroupedIncidentNullContentType : Function1<Any?, Nothing?> {
    override fun invoke(item: Any?): Nothing? = null
}
