/*
 * Runs the app-update flow and publishes all of its state as a single StateFlow of UpdateUiState.
 * check asks the backend for the latest version and, when that version's versionCode is higher
 * than the installed one, stores it and raises the dialog. startDownload needs that stored
 * version; it downloads the package through UpdateManager and publishes progress and then the
 * saved file path. The toast, error and downloadedFile fields stay set until the matching consume
 * method clears them.
 */
package com.jalvibex.dtbm.viewmodel

import android.app.Application
import android.os.Build
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.jalvibex.dtbm.network.HttpClient
import com.jalvibex.dtbm.network.UpdateManager
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

/**
 * 应用更新 ViewModel。
 *
 * - [check]：查询后端最新版本，若 versionCode > 当前则弹窗；[manual]=true 时无更新也给提示。
 * - [startDownload]：下载 APK（不触发安装）。
 */
class UpdateViewModel(app: Application) : AndroidViewModel(app) {

    private val apiService = HttpClient.apiService

    private val _uiState = MutableStateFlow(UpdateUiState())
    val uiState: StateFlow<UpdateUiState> = _uiState.asStateFlow()

    /** 当前安装版本号（versionCode）。*/
    fun currentVersionCode(): Int = try {
        val ctx = getApplication<Application>()
        val info = ctx.packageManager.getPackageInfo(ctx.packageName, 0)
        // From API 28 the long code is narrowed to Int; earlier releases read the deprecated int
        // field.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) info.longVersionCode.toInt() else @Suppress("DEPRECATION") info.versionCode
    } catch (_: Exception) {
        // If the lookup fails, 1 is used, so any server versionCode above 1 counts as newer.
        1
    }

    fun currentVersionName(): String = try {
        val ctx = getApplication<Application>()
        ctx.packageManager.getPackageInfo(ctx.packageName, 0).versionName ?: "-"
    } catch (_: Exception) {
        "-"
    }

    /** 检查更新。[manual]=true 时给出「已是最新版本」或失败提示。*/
    fun check(manual: Boolean = false) {
        // Skips a new request while a check is still in flight.
        if (_uiState.value.checking) return
        viewModelScope.launch {
            // Clears the last toast and error so old messages are not shown again.
            _uiState.value = _uiState.value.copy(checking = true, toast = null, error = null)
            try {
                val resp = apiService.getLatestVersion()
                val latest = resp.data
                // Example: server 12 against installed 11 opens the dialog; server 11 against 11
                // takes the else branch.
                if (resp.success && latest != null && latest.versionCode > currentVersionCode()) {
                    _uiState.value = _uiState.value.copy(checking = false, latest = latest, showDialog = true)
                } else {
                    _uiState.value = _uiState.value.copy(
                        checking = false,
                        toast = if (manual) "已是最新版本" else null
                    )
                }
            } catch (e: Exception) {
                // For automatic checks a failure is silent: error stays null.
                _uiState.value = _uiState.value.copy(
                    checking = false,
                    error = if (manual) "检查更新失败：${e.message}" else null
                )
            }
        }
    }

    fun dismissDialog() {
        _uiState.value = _uiState.value.copy(showDialog = false)
    }

    /** 开始下载。完成后通过 [UpdateUiState.downloadedFile] 回传文件路径。*/
    fun startDownload() {
        // Does nothing until a successful check has stored a newer version.
        val latest = _uiState.value.latest ?: return
        if (_uiState.value.downloading) return
        viewModelScope.launch {
            _uiState.value = _uiState.value.copy(downloading = true, progress = 0, error = null)
            try {
                // Negative progress values are ignored, so the last shown percentage stays.
                val file = UpdateManager.download(getApplication(), latest) { p ->
                    if (p >= 0) _uiState.value = _uiState.value.copy(progress = p)
                }
                // Progress is set to 100 on success, whatever the callback last reported.
                _uiState.value = _uiState.value.copy(downloading = false, progress = 100, downloadedFile = file.absolutePath)
            } catch (e: Exception) {
                _uiState.value = _uiState.value.copy(downloading = false, error = "下载失败：${e.message}")
            }
        }
    }

    fun consumeToast() {
        _uiState.value = _uiState.value.copy(toast = null)
    }

    fun consumeError() {
        _uiState.value = _uiState.value.copy(error = null)
    }

    fun consumeDownloadedFile() {
        _uiState.value = _uiState.value.copy(downloadedFile = null)
    }
}
