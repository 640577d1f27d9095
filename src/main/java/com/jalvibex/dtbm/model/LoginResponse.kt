package com.jalvibex.dtbm.model

/** 登录响应 */
data class LoginResponse(
    val accessToken: String,
    val refreshToken: String? = null,
    val expiresIn: Long = 0,
    val user: LoginUser
)
