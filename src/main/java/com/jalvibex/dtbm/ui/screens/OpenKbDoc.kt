package com.jalvibex.dtbm.ui.screens

import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.compose.runtime.MutableState
import com.jalvibex.dtbm.constants.ApiConstants
import com.jalvibex.dtbm.network.HttpClient

/**
 * 知识库平台预览按钮：suspend 取 openUrl → 包成完整 URL（不以 http 开头时
 * 补上 ApiConstants.BASE_URL）→ 用 Intent.ACTION_VIEW 启动。
 * 找不到文档或请求出错时给出提示而不是崩，最后总会复位 opening。
 */
suspend fun openKbDoc(
    docCode: String,
    context: Context,
    msg: MutableState<String?>,
    opening: MutableState<Boolean>
) {
    try {
        val res = HttpClient.apiService.resolveKbDoc(docCode)
        val openUrl = res.data?.openUrl
        if (openUrl.isNullOrBlank()) {
            msg.value = "未找到该编码对应的文档"
            return
        }
        // Values starting with "http", https included, are used as is; anything else is treated as
        // a path on the configured host.
        val fullUrl = if (openUrl.startsWith("http")) openUrl else "${ApiConstants.BASE_URL}$openUrl"
        context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(fullUrl)))
    } catch (e: Exception) {
        msg.value = "打开失败：${e.message}"
    } finally {
        // Also runs after the early return and after a failure, so opening is always reset.
        opening.value = false
    }
}
