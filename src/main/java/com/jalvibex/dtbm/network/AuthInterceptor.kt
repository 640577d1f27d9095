package com.jalvibex.dtbm.network

import com.jalvibex.dtbm.utils.AuthManager
import okhttp3.Interceptor
import okhttp3.Response

/** 已保存 token 时为请求加上 Authorization: Bearer <token> */
class AuthInterceptor(private val authManager: AuthManager) : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val token = authManager.getTokenSync()
        if (token.isNullOrEmpty()) return chain.proceed(chain.request())
        return chain.proceed(chain.request().newBuilder().header("Authorization", "Bearer $token").build())
    }
}
