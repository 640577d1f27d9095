/*
 * A callable that removes one media file from the preview state, from the file list and from disk.
 */
package com.jalvibex.dtbm.ui.screens

import androidx.compose.runtime.MutableState
import java.io.File

internal class DeleteMediaFile(
    private val file: File,
    private val previewImageFile: MutableState<File?>,
    private val recordMediaFiles: MutableState<List<File>>
) : Function0<Unit> {
    override fun invoke(
    ) {
        // The preview is cleared first so it never keeps pointing at the file being deleted.
        if (previewImageFile.value == file) previewImageFile.value =
            null
        recordMediaFiles.value = recordMediaFiles.value - file
        file.delete()
    }
}
