package com.jalvibex.dtbm.model

/**
 * 车辆实体
 */
data class Vehicle(
    val id: Long,
    val name: String? = null,
    val info: String? = null,
    val deviceNo: String? = null,
    val key: String? = null,
    val secret: String? = null,
    val admin: String? = null,
    val adminContactInfo: String? = null,
    val totalMileage: Double? = null,
    val status: String? = null,
    val createdAt: String? = null,
    val updatedAt: String? = null
)
