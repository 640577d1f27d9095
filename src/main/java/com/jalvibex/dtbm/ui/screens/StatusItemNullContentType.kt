/*
 * Gives null as the content type for every pair.
 */
package com.jalvibex.dtbm.ui.screens

object StatusItemNullContentType : (Pair<String, String>) -> Any? {
    override fun invoke(item: Pair<String, String>): Any? {
        return null
    }
}
