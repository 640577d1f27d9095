package com.jalvibex.dtbm.model

data class User(
    val id: Long,
    val username: String,
    val password: String? = null,
    val realName: String? = null,
    val email: String? = null,
    val phone: String? = null,
    val role: String,
    val avatar: String? = null,
    val department: String? = null,
    val createdAt: String? = null,
    val updatedAt: String? = null
)
