package com.jalvibex.dtbm.network

import com.jalvibex.dtbm.utils.AuthManager
import okhttp3.Authenticator
import okhttp3.Request
import okhttp3.Response
import okhttp3.Route

/**
 * 请求携带的是当前保存的 token 时，401 即会话结束：后端没有刷新接口，清除 token 后登录状态流翻转，界面回到登录页；不重试请求。
 * 上一会话留下的请求（无 token 或旧 token）晚到的 401 不清除之后登录的 token。
 */
class TokenAuthenticator(private val authManager: AuthManager) : Authenticator {
    override fun authenticate(route: Route?, response: Response): Request? {
        val current = authManager.getTokenSync()?.let { "Bearer $it" }
        if (response.request.header("Authorization") == current) authManager.clearTokenSync()
        return null
    }
}
