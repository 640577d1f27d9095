package com.jalvibex.dtbm.ui.screens

class NullItemKey : (Any?) -> Any? {
    /**
     * Every item, null or not, maps to null.
     */
    override fun invoke(item: Any?): Any? {
        return null
    }
}
