package com.jalvibex.dtbm.network

import com.jalvibex.dtbm.utils.AuthManager
import okhttp3.Authenticator
import okhttp3.Request
import okhttp3.Response
import okhttp3.Route

/**
 * 请求携带的是当前保存的 token 时，401 即会话结束：后端没有刷新接口，清除 token 后登录状态流翻转，界面回到登录页；不重试请求。
 * 不带 token 的请求（如上一会话退出后仍在发出的请求）不属于任何会话，其 401 什么都不清除，即使它在新登录保存 token 的途中到达；
 * 带旧 token 的请求晚到的 401 也不清除之后登录的 token。
 */
class TokenAuthenticator(private val authManager: AuthManager) : Authenticator {
    override fun authenticate(route: Route?, response: Response): Request? {
        val sent = response.request.header("Authorization") ?: return null
        if (sent == authManager.getTokenSync()?.let { "Bearer $it" }) authManager.clearTokenSync()
        return null
    }
}
