/*
 * Exposes the signed-in user's profile and a logout flag as StateFlows. Construction loads the
 * profile from the auth manager. logout calls the backend, clears the local token whatever the
 * result, then raises the flag, which the caller resets with resetLogoutState.
 */
package com.jalvibex.dtbm.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.jalvibex.dtbm.DtbmApplication
import com.jalvibex.dtbm.network.ApiService
import com.jalvibex.dtbm.network.HttpClient

import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * 设置 ViewModel
 * 管理用户信息加载及退出登录逻辑
 */
class SettingsViewModel : ViewModel() {

    private val authManager = DtbmApplication.getInstance().authManager
    private val apiService: ApiService = HttpClient.apiService

    private val _userInfo = MutableStateFlow(SettingsUserInfo())
    val userInfo: StateFlow<SettingsUserInfo> = _userInfo.asStateFlow()

    private val _isLoggedOut = MutableStateFlow(false)
    /** 退出登录后置 true */
    val isLoggedOut: StateFlow<Boolean> = _isLoggedOut.asStateFlow()

    init {
        loadUserInfo()
    }

    /** 从 AuthManager 读取并更新用户信息 */
    fun loadUserInfo() {
        viewModelScope.launch {
            val info = authManager.getUserInfo()
            // Null profile fields become empty strings, so the exposed state never holds null.
            _userInfo.value = SettingsUserInfo(
                username = info.username ?: "",
                realName = info.realName ?: "",
                role = info.role ?: "",
                department = info.department ?: ""
            )
        }
    }

    /**
     * 退出登录
     * 调用后端接口后清除本地 Token，无论后端调用是否成功均清除
     */
    fun logout() {
        viewModelScope.launch {
            // Any exception from the backend call is swallowed, so the local token is still
            // cleared.
            try {
                // 调用后端退出接口
                apiService.logout()
            } catch (e: Exception) {
                // 无论是否成功，都清除本地 Token
            }
            authManager.clearToken()
            // This is set only after clearToken, so an observer reacting to true finds the token
            // already gone.
            _isLoggedOut.value = true
        }
    }

    /** 重置登出状态 */
    fun resetLogoutState() {
        // StateFlow replays its current value, so a true left here would reach new collectors
        // again.
        _isLoggedOut.value = false
    }
}
