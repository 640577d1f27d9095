/*
 * Key function that returns null for every item, whatever its value.
 */
package com.jalvibex.dtbm.ui.screens

// ── 公共工具：Any → null────────────────────────────────────────────
object NullItemKey : (Any?) -> Any? {
    override fun invoke(item: Any?): Any? = null
}
