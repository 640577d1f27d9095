/*
 * A DisposableEffect result that stops and releases the recorder and the player held in the given
 * states when it is disposed.
 */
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
        // Separate runCatching blocks, so a failure to stop still lets each be released.
        runCatching { mediaRecorder.value?.stop() }; runCatching { mediaRecorder.value?.release() }
        // The states are read at dispose time, so whatever recorder and player they hold then are
        // released. The states themselves keep those objects.
        runCatching { mediaPlayer.value?.stop() }; runCatching { mediaPlayer.value?.release() }
    }
}
