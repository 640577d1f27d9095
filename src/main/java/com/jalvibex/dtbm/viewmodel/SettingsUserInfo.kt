/*
 * User profile fields for settings, each defaulting to an empty string.
 */
package com.jalvibex.dtbm.viewmodel

data class SettingsUserInfo(
    val username: String = "",
    val realName: String = "",
    val role: String = "",
    val department: String = ""
)
