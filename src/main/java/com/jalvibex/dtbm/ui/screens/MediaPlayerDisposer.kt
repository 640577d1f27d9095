package com.jalvibex.dtbm.ui.screens

import android.media.MediaPlayer
import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope
import androidx.compose.runtime.MutableState

class MediaPlayerDisposer(
    private val scope: DisposableEffectScope,
    private val mediaPlayer: MutableState<MediaPlayer?>
) : DisposableEffectResult {
    override fun dispose() {
        // Any exception from stop or release is swallowed, so dispose itself never throws. A failed
        // stop still lets the player be released.
        runCatching { mediaPlayer.value?.stop() }
        runCatching { mediaPlayer.value?.release() }
    }
}
