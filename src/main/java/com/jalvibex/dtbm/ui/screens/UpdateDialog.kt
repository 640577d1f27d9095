/*
 * Shows an in-app update prompt on a Material3 AlertDialog, driven entirely by caller state. The
 * AppVersion supplies the title, size, notes and force flag, while downloading and progress
 * reflect a download the caller runs. The two callbacks only report the user's choice, so the
 * caller must close the dialog and recompose it with new downloading and progress values. When the
 * update is forced, or while a download runs, back press, outside taps and the later button are
 * all blocked, leaving only the update button.
 */
package com.jalvibex.dtbm.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.DialogProperties
import com.jalvibex.dtbm.model.AppVersion

/** 应用内升级弹窗：版本信息、下载进度、强制更新时不可关闭 */
@Composable
fun UpdateDialog(
    version: AppVersion,
    downloading: Boolean,
    progress: Int,
    onDownload: () -> Unit,
    onLater: () -> Unit
) {
    // Read once per composition and used in four places: the dismiss callback, the dismiss button,
    // the warning text and the dialog properties.
    val isForce = version.forceUpdate
    AlertDialog(
        onDismissRequest = {
            // 强制更新或下载中不允许暂不更新关闭
            if (!isForce && !downloading) onLater()
        },
        confirmButton = {
            Button(
                onClick = onDownload,
                enabled = !downloading,
                colors = ButtonDefaults.buttonColors(
                    containerColor = Color(0xFF1890FF)
                )
            ) {
                // While downloading, the button is also disabled, so repeated taps cannot fire
                // onDownload again.
                Text(if (downloading) "下载中…" else "立即更新")
            }
        },
        dismissButton = {
            if (!isForce) {
                // Shown only for optional updates, and disabled during a download so the user
                // cannot back out mid-download.
                TextButton(onClick = onLater, enabled = !downloading) {
                    Text("暂不更新")
                }
            }
        },
        title = {
            Text(
                "发现新版本 ${version.versionName ?: "v${version.versionCode}"}",
                fontSize = 18.sp,
                fontWeight = FontWeight.Bold
            )
        },
        text = {
            Column(
                modifier = Modifier.fillMaxWidth(),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                // 安装包大小（如有）
                version.fileSize?.let {
                    // Divides the byte count by 1024 twice to get MiB, e.g. 5,242,880 gives
                    // "5.00". String.format uses the default locale, so some devices show a comma
                    // as the decimal separator.
                    val mb = String.format("%.2f", it.toDouble() / 1024.0 / 1024.0)
                    Text("安装包大小：$mb MB", color = Color(0xFF999999), fontSize = 12.sp)
                    Spacer(Modifier.height(6.dp))
                }
                // 更新内容
                if (!version.releaseNote.isNullOrBlank()) {
                    Text("更新内容", color = Color(0xFF333333), fontSize = 13.sp, fontWeight = FontWeight.Medium)
                    Spacer(Modifier.height(4.dp))
                    // The 180dp cap plus scrolling keeps long release notes from pushing the
                    // buttons off screen.
                    Box(
                        modifier = Modifier
                            .heightIn(max = 180.dp)
                            .verticalScroll(rememberScrollState())
                    ) {
                        Text(version.releaseNote, color = Color(0xFF666666), fontSize = 13.sp)
                    }
                }
                // 强制更新提示
                if (isForce) {
                    Spacer(Modifier.height(8.dp))
                    Text("此为强制更新，需升级后方可继续使用。", color = Color(0xFFFF5722), fontSize = 12.sp)
                }
                // 下载进度（下载中显示）
                if (downloading) {
                    Spacer(Modifier.height(12.dp))
                    // The caller passes progress as a 0 to 100 percentage, which becomes a 0 to 1
                    // fraction here, e.g. 45 becomes 0.45.
                    LinearProgressIndicator(
                        progress = progress / 100f,
                        modifier = Modifier.fillMaxWidth()
                    )
                    Spacer(Modifier.height(4.dp))
                    Text("下载中 $progress%", color = Color(0xFF1890FF), fontSize = 12.sp)
                }
            }
        },
        properties = DialogProperties(
            dismissOnBackPress = !isForce && !downloading,
            dismissOnClickOutside = !isForce && !downloading
        )
    )
}
