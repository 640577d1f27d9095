/*
 * An object function that maps any list item to a null content type.
 */
package com.jalvibex.dtbm.ui.screens

object IncidentListNullContentType : Function1<Any?, Nothing?> {
    override fun invoke(item: Any?): Nothing? = null
}
