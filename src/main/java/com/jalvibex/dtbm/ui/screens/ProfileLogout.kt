package com.jalvibex.dtbm.ui.screens

import com.jalvibex.dtbm.DtbmApplication

/**
 * 退出登录顺序：
 *  1. 清除已保存的令牌；
 *  2. 再触发 onLogout 回调。
 */
suspend fun clearTokenAndLogout(onLogout: () -> Unit) {
    // Runs first; if clearing throws, onLogout is never called.
    DtbmApplication.getInstance().authManager.clearToken()
    onLogout()
}
