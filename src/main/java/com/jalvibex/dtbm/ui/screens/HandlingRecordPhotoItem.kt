/*
 * Draws one 84dp attachment thumbnail for a handling record inside a lazy list. The list position
 * is mapped to an attachment index, and that attachment's stored name picks the branch. A video
 * gets a black tile whose click handler is a remembered PlayVideoAction, and the tile shows a
 * spinner while loadingVideo is true. An image is loaded with Coil and opens the viewer through
 * ViewerImageAction. The caller's MutableState arguments carry loading, player and viewer state
 * out of this item.
 */
package com.jalvibex.dtbm.ui.screens

import android.content.Context
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.ImageLoader
import coil.compose.AsyncImage
import coil.request.ImageRequest
import com.jalvibex.dtbm.constants.ApiConstants
import java.io.File
import kotlinx.coroutines.CoroutineScope

@Composable
internal fun LazyItemScope.HandlingRecordPhotoItem(
    items: List<Int>,
    index: Int,
    incidentId: Long,
    recordId: Long,
    photos: List<String>,
    scope: CoroutineScope,
    context: Context,
    imageLoader: ImageLoader,
    loadingVideo: MutableState<Boolean>,
    playerFile: MutableState<File?>,
    viewerImageUrl: MutableState<String?>
) {
    // items maps list positions to indices into photos: with items = [2, 0], index 0 shows
    // photos[2]. Both lookups must be in range, or indexing throws.
    val photoIndex = items[index]
    // The URL is built from the attachment index, not the list position, and has the same form for
    // videos and images.
    val photoUrl = ApiConstants.incidentHandlingRecordPhotoUrl(incidentId, recordId, photoIndex)
    if (isVideoName(photos[photoIndex])) {
        Column(
            modifier = Modifier
                .size(84.dp)
                .clip(RoundedCornerShape(6.dp))
                .background(Color.Black)
                .clickable(
                    onClick = remember(scope, context, recordId, photoUrl) {
                        // The handler is remembered so it is reused across recompositions and
                        // rebuilt only when scope, context, recordId or photoUrl change. The
                        // MutableState arguments are not keys.
                        PlayVideoAction(
                            photoUrl,
                            scope,
                            loadingVideo,
                            context,
                            recordId,
                            playerFile
                        )
                    }
                ),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            // This reads the flag passed in, so if the caller shares one flag across items, every
            // video tile shows the spinner at once.
            if (loadingVideo.value) {
                CircularProgressIndicator(
                    modifier = Modifier.size(20.dp),
                    color = Color.White,
                    strokeWidth = 2.dp
                )
            } else {
                Text("📹", fontSize = 26.sp)
                Text("点击播放", color = Color(0xFFDDDDDD), fontSize = 10.sp)
            }
        }
    } else {
        // Images load through the imageLoader passed in rather than a default one, and crossfade
        // in when they arrive.
        val request = ImageRequest.Builder(context)
            .data(photoUrl)
            .crossfade(true)
            .build()
        AsyncImage(
            model = request,
            contentDescription = null,
            imageLoader = imageLoader,
            modifier = Modifier
                .size(84.dp)
                .clip(RoundedCornerShape(6.dp))
                .background(Color(0xFFF0F5FA))
                .clickable(
                    onClick = remember(photoUrl) {
                        // Because the only key is photoUrl, the viewerImageUrl captured on the
                        // first composition for that URL stays in use.
                        ViewerImageAction(
                            photoUrl,
                            viewerImageUrl
                        )
                    }
                ),
            contentScale = ContentScale.Crop
        )
    }
}
