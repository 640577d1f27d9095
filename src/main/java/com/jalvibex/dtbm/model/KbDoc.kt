package com.jalvibex.dtbm.model

/**
 * 知识库文档
 * isUrl=true 表示外链，通过 openUrl 打开
 */
data class KbDoc(
    val id: Long? = null,
    val name: String? = null,
    val type: String? = null,
    val code: String? = null,
    val isUrl: Boolean = false,
    val openUrl: String? = null
)
