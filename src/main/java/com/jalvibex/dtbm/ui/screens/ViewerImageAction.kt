/*
 * Callback that stores its fixed URL into the viewer state each time it runs.
 */
package com.jalvibex.dtbm.ui.screens

import androidx.compose.runtime.MutableState

class ViewerImageAction(
    private val url: String,
    private val viewerImageUrl: MutableState<String?>
) : () -> Unit {
    override fun invoke() {
        viewerImageUrl.value = url
    }
}
