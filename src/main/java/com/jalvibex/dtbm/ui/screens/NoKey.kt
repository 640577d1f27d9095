/*
 * A key function that returns null for every item.
 */
package com.jalvibex.dtbm.ui.screens

private object NoKey : Function1<Any?, Nothing?> {
    override fun invoke(item: Any?
    ): Nothing?  = null
}
