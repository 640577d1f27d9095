package com.jalvibex.dtbm.ui.screens

import android.media.MediaPlayer
import android.media.MediaRecorder
import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope
import androidx.compose.runtime.MutableState

internal class MediaReleaseEffect(
    private val scope: DisposableEffectScope,
    private val mediaRecorder: MutableState<MediaRecorder?>,
    private val mediaPlayer: MutableState<MediaPlayer?>
) : DisposableEffectResult {
    override fun dispose(
    ) {
        // Separate runCatching blocks, so a failure on the recorder still lets the player be
        // stopped and released.
        runCatching { mediaRecorder.value?.stop(); mediaRecorder.value?.release() }
        runCatching { mediaPlayer.value?.stop(); mediaPlayer.value?.release() }
    }
}
