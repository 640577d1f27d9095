/*
 * Turns an element key function into an index lookup, and the index must lie within items.
 */
package com.jalvibex.dtbm.ui.screens

// ── 公共工具：按索引取出元素，再交给 key 计算键 ──────────────────────────────────
class ItemKeyAt(
    private val key: (Any?) -> Any?,
    private val items: List<Any?>
) : (Int) -> Any? {
    override fun invoke(i: Int): Any? = key(items[i])
}
