/*
 * Downloads a video over HTTP into a cache file, sending the shared auth headers, and returns that
 * file. It throws IOException on a non-success status or a missing body.
 */
package com.jalvibex.dtbm.ui.screens

import android.content.Context
import com.jalvibex.dtbm.network.HttpClient
import java.io.File
import java.io.IOException
import okhttp3.OkHttpClient
import okhttp3.Request

internal suspend fun downloadVideoFile(context: Context, recordId: Long?, url: String): File {
    val dir = File(context.cacheDir, "video_play").apply { mkdirs() }
    // The timestamp keeps each download's name distinct, and a null recordId shows up as "null" in
    // the name.
    val target = File(dir, "hr_${recordId}_${System.currentTimeMillis()}.mp4")
    val client = OkHttpClient()
    val reqBuilder = Request.Builder().url(url)
    HttpClient.authHeaders().forEach { (k, v) -> reqBuilder.header(k, v) }
    client.newCall(reqBuilder.build()).execute().use { resp ->
        if (!resp.isSuccessful) throw IOException("HTTP ${resp.code}")
        val bytes = resp.body?.bytes() ?: throw IOException("空响应")
        target.writeBytes(bytes)
    }
    return target
}
