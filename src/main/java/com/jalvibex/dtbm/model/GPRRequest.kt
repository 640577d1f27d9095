package com.jalvibex.dtbm.model

// 地质雷达的请求体
data class GPRRequest(
    val name: String? = null,
    val info: String? = null,
    val key: String? = null,
    val secret: String? = null,
    val admin: String? = null,
    val adminContactInfo: String? = null,
    val totalUsageTime: Int? = null,
    val status: String? = null
)
