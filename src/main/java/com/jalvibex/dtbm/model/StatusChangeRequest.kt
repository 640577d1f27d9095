package com.jalvibex.dtbm.model

/**
 * 状态变更请求数据类，包含新的状态和备注。
 */
data class StatusChangeRequest(
    val status: String? = null,
    val note: String? = null
)
