package com.jalvibex.dtbm.model

/**
 * 瞬变电磁仪模型
 */
data class TransientElectromagnetic(
    val id: Long,
    val name: String? = null,
    val info: String? = null,
    val key: String? = null,
    val secret: String? = null,
    val admin: String? = null,
    val adminContactInfo: String? = null,
    val totalUsageTime: Int? = null,
    val status: String? = null,
    val createdAt: String? = null,
    val updatedAt: String? = null
)
