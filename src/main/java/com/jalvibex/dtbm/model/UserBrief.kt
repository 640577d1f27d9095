package com.jalvibex.dtbm.model

/**
 * 简化的用户实体
 */
data class UserBrief(
    val id: Long,
    val username: String,
    val realName: String? = null,
    val role: String
)
