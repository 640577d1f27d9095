/*
 * Login screen state: loading flag, success flag, optional error message.
 */
package com.jalvibex.dtbm.viewmodel

data class LoginUiState(
    val isLoading: Boolean = false,
    val isLoginSuccess: Boolean = false,
    val errorMessage: String? = null
)
