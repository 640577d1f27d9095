package com.jalvibex.dtbm.model

/**
 * 通用响应结构
 * @param success 请求是否成功
 * @param message 提示信息
 * @param data    响应数据
 */
data class ApiResponse<T>(
    val success: Boolean,
    val message: String,
    val data: T
)
