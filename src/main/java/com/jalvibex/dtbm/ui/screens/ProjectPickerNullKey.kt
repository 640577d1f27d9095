package com.jalvibex.dtbm.ui.screens

/**
 * Returns null for every item, so the key carries no per-item identity.
 */
internal object ProjectPickerNullKey : (Any?) -> Nothing? {
    override fun invoke(p1: Any?): Nothing? = null
}
