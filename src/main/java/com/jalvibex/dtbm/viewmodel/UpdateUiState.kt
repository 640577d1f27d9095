/*
 * Update flow state: checking and downloading flags, latest version, dialog visibility, progress,
 * downloaded file, and toast and error messages.
 */
package com.jalvibex.dtbm.viewmodel

import com.jalvibex.dtbm.model.AppVersion

data class UpdateUiState(
    val checking: Boolean = false,
    val latest: AppVersion? = null,
    val showDialog: Boolean = false,
    val downloading: Boolean = false,
    val progress: Int = 0,
    val downloadedFile: String? = null,
    val toast: String? = null,
    val error: String? = null
)
