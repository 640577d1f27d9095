package com.jalvibex.dtbm.model

/** 登录请求 */
data class LoginRequest(val username: String, val password: String)
