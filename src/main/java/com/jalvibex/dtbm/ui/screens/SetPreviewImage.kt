/*
 * A callable that sets the preview state to the given file when it is invoked.
 */
package com.jalvibex.dtbm.ui.screens

import androidx.compose.runtime.MutableState
import java.io.File

internal class SetPreviewImage(
    private val file: File,
    private val previewImageFile: MutableState<File?>
) : Function0<Unit> {
    override fun invoke(
    ) {
        previewImageFile.value = file
    }
}
