package com.jalvibex.dtbm.network

import com.jalvibex.dtbm.utils.AuthManager
import okhttp3.Authenticator
import okhttp3.Request
import okhttp3.Response
import okhttp3.Route

/**
 * 401 时会话结束：后端没有刷新接口，清除 token 后登录状态流翻转，界面回到登录页；不重试请求。
 */
class TokenAuthenticator(private val authManager: AuthManager) : Authenticator {
    override fun authenticate(route: Route?, response: Response): Request? {
        authManager.clearTokenSync()
        return null
    }
}
