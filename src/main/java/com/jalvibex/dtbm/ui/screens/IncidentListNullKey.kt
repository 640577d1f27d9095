package com.jalvibex.dtbm.ui.screens

object IncidentListNullKey : Function1<Any?, Nothing?> {
    override fun invoke(p1: Any?): Nothing? = null
}
