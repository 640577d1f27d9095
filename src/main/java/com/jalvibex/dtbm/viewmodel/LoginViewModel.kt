/*
 * Drives the login screen. login checks the inputs, calls the login API inside viewModelScope,
 * saves the returned tokens and user profile through the application's auth manager, and publishes
 * progress, success or an error message through uiState. clearError removes only the message,
 * while resetLoginState restores every default.
 */
package com.jalvibex.dtbm.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.jalvibex.dtbm.DtbmApplication
import com.jalvibex.dtbm.constants.Roles
import com.jalvibex.dtbm.model.LoginRequest
import com.jalvibex.dtbm.network.HttpClient

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

class LoginViewModel : ViewModel() {
    /**
     * Read from the application singleton when the view model is created, so the application
     * instance must already exist.
     */
    private val authManager = DtbmApplication.getInstance().authManager
    private val apiService = HttpClient.apiService

    // 可变状态流（私有）
    private val _uiState = MutableStateFlow(LoginUiState())
    // 实时状态流：直接通过 asStateFlow 对外暴露，不需要 collect，类型自动是 StateFlow
    val uiState: StateFlow<LoginUiState> = _uiState.asStateFlow()

    /**
     * Blank inputs return early with a prompt and make no network call. The username is checked
     * first, so if both are blank only the username prompt shows.
     */
    fun login(username: String, password: String) {
        // 参数校验
        if (username.isBlank()) {
            _uiState.value = _uiState.value.copy(errorMessage = "请输入用户名")
            return
        }
        if (password.isBlank()) {
            _uiState.value = _uiState.value.copy(errorMessage = "请输入密码")
            return
        }

        viewModelScope.launch {
            // Clears any earlier error and sets isLoading before the request; isLoginSuccess keeps
            // its previous value.
            _uiState.value = _uiState.value.copy(
                isLoading = true,
                errorMessage = null
            )

            // Any exception from the request or the save, such as a network or parsing failure,
            // ends in the same generic network message with loading cleared.
            try {
                // 调用登录接口
                val response = apiService.login(LoginRequest(username, password))

                // A successful login needs both the success flag and a non-null payload; otherwise
                // the server's message, or a default text, is shown.
                if (response.success && response.data != null) {
                    // 保存登录状态
                    val loginResponse = response.data
                    // 角色码为集合,取主角色保存
                    val primaryRole = Roles.primaryOf(loginResponse.user.roleCodes)
                    // Login data is stored before isLoginSuccess turns true, so anything that
                    // reacts to success can already read the saved credentials.
                    authManager.saveLoginInfo(
                        token = loginResponse.accessToken,
                        refreshToken = loginResponse.refreshToken,
                        userId = loginResponse.user.id,
                        username = loginResponse.user.username,
                        role = primaryRole,
                        permissions = loginResponse.user.permissions.toSet(),
                        realName = loginResponse.user.realName,
                        department = loginResponse.user.department,
                        regionCounty = loginResponse.user.regionCounty
                    )
                    _uiState.value = _uiState.value.copy(
                        isLoading = false,
                        isLoginSuccess = true,
                        errorMessage = null
                    )
                } else {
                    _uiState.value = _uiState.value.copy(
                        isLoading = false,
                        errorMessage = response.message ?: "登录失败"
                    )
                }
            } catch (e: Exception) {
                // 网络错误/解析错误统一处理
                _uiState.value = _uiState.value.copy(
                    isLoading = false,
                    errorMessage = "网络请求失败，请检查网络连接"
                )
            }
        }
    }

    // 清除错误信息
    fun clearError() {
        _uiState.value = _uiState.value.copy(errorMessage = null)
    }

    // 重置登录状态
    fun resetLoginState() {
        // Replaces the whole state, clearing success, loading and error together.
        _uiState.value = LoginUiState()
    }
}
