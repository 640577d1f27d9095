/*
 * Adapts an element-based content-type function to an index-based one, and indices outside items
 * throw.
 */
package com.jalvibex.dtbm.ui.screens

// ── 公共工具：按索引取出元素，再交给 contentType 计算内容类型 ────────────────────
class ItemContentTypeAt(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>
) : (Int) -> Any? {
    override fun invoke(i: Int): Any? = contentType(items[i])
}
