/*
 * Wraps a call to playHandlingRecordVideo in a no-argument callback holding its arguments, so a
 * click can trigger it later.
 */
package com.jalvibex.dtbm.ui.screens

import android.content.Context
import androidx.compose.runtime.MutableState
import java.io.File
import kotlinx.coroutines.CoroutineScope

class PlayVideoAction(
    private val url: String,
    private val scope: CoroutineScope,
    private val loadingVideo: MutableState<Boolean>,
    private val context: Context,
    private val recordId: Long?,
    private val playerFile: MutableState<File?>
) : () -> Unit {
    override fun invoke() {
        // Forwards the same state instances it was given, so their creator sees any changes made.
        playHandlingRecordVideo(
            scope = scope,
            loadingVideo = loadingVideo,
            context = context,
            recordId = recordId,
            playerFile = playerFile,
            url = url
        )
    }
}
