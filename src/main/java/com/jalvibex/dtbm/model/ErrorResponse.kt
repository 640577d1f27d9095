package com.jalvibex.dtbm.model

/**
 * 错误响应模型
 */
data class ErrorResponse(
    val success: Boolean,
    val message: String,
    val error: String? = null,
    val timestamp: String? = null,
    val path: String? = null
)
