/*
 * Shows incidents on a map drawn by a bundled HTML page inside a WebView that is embedded in
 * Compose. One WebView is kept for the life of the composition. It loads the asset page and flags
 * when loading finishes; until then the effects that call page functions return early. Point data
 * is turned into JSON with Gson and pushed to renderIncidents. A focus point is sent to
 * focusIncident and then reported as consumed. Clicks inside the page come back through the
 * AndroidBridge interface, are posted to the main thread and call the latest onOpenDetail.
 */
package com.jalvibex.dtbm.ui.screens

import android.annotation.SuppressLint
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.webkit.ConsoleMessage
import android.webkit.JavascriptInterface
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import com.google.gson.Gson
import com.jalvibex.dtbm.model.IncidentMapPoint

/**
 * JavaScript and the bridge object are needed because the page draws the map and reports clicks,
 * so these lint warnings are suppressed.
 */
@SuppressLint("SetJavaScriptEnabled", "AddJavascriptInterface")
@Composable
fun IncidentMapScreen(
    points: List<IncidentMapPoint>,
    onOpenDetail: (Long) -> Unit,
    modifier: Modifier = Modifier,
    focusPoint: IncidentMapPoint? = null,
    onFocusConsumed: () -> Unit = {},
    onActionClick: (() -> Unit)? = null
) {
    val context = LocalContext.current
    val gson = remember { Gson() }
    // Set to true by onPageFinished; the effects below are keyed on its value so they run again
    // once the page can take calls.
    val pageLoaded = remember { mutableStateOf(false) }
    // JavaScript interface methods are not called on the main thread, so clicks are posted through
    // this handler before reaching Compose callbacks.
    val mainHandler = remember { Handler(Looper.getMainLooper()) }
    // The bridge is built only once inside remember, so it reads this holder to reach the newest
    // onOpenDetail instead of the first one captured.
    val openDetail = rememberUpdatedState(onOpenDetail)

    // Remembering the view stops the page from reloading on every recomposition.
    val webView = remember {
        WebView(context).apply {
            settings.javaScriptEnabled = true
            settings.allowFileAccess = true
            settings.domStorageEnabled = true
            settings.setSupportZoom(false)
            settings.builtInZoomControls = false
            settings.displayZoomControls = false
            WebView.setWebContentsDebuggingEnabled(true)
            webChromeClient = object : WebChromeClient() {
                override fun onConsoleMessage(cm: ConsoleMessage): Boolean {
                    Log.i("IncidentMap", "${cm.message()} @${cm.lineNumber()} ${cm.sourceId()}")
                    return true
                }
            }
            addJavascriptInterface(object {
                @JavascriptInterface
                fun onIncidentClick(id: String) {
                    // A non-numeric id is dropped without calling back.
                    val incidentId = id.toLongOrNull() ?: return
                    mainHandler.post { openDetail.value(incidentId) }
                }
            }, "AndroidBridge")
            webViewClient = object : WebViewClient() {
                override fun onPageFinished(view: WebView?, url: String?) {
                    pageLoaded.value = true
                }
            }
            // Layout bounds are in physical pixels and are divided by density, e.g. 1080 px at
            // density 2.75 gives 392 after truncation.
            val density = context.resources.displayMetrics.density
            addOnLayoutChangeListener { v, left, top, right, bottom, _, _, _, _ ->
                val w = ((right - left) / density).toInt()
                val h = ((bottom - top) / density).toInt()
                // Width or height can be zero before the first real layout or while hidden, so no
                // size is sent then.
                if (w > 0 && h > 0) {
                    (v as WebView).evaluateJavascript("window.setMapSize && setMapSize($w,$h)", null)
                }
            }
            loadUrl("file:///android_asset/map/incident_map.html")
        }
    }

    // 直接用 val 捕获当前布尔值，LaunchedEffect 在它或 points 变化时重新执行一次。
    val pageReady = pageLoaded.value

    // 推送最新点数据
    LaunchedEffect(pageReady, points) {
        if (!pageLoaded.value) return@LaunchedEffect
        val density = context.resources.displayMetrics.density
        // The size is pushed again because layout may have run before the page defined setMapSize,
        // when the guarded call did nothing.
        val width = (webView.width / density).toInt()
        val height = (webView.height / density).toInt()
        if (width > 0 && height > 0) {
            webView.evaluateJavascript("window.setMapSize && setMapSize($width,$height)", null)
        }
        // Points without both coordinates are skipped, and a missing name falls back to a label
        // built from the id.
        val data = points.filter { it.centerLon != null && it.centerLat != null }.map { p ->
            mapOf(
                "id" to p.id,
                "name" to (p.name ?: "疑似险情#${p.id}"),
                "severity" to p.severity,
                "status" to p.status,
                "lon" to p.centerLon,
                "lat" to p.centerLat,
                "stake" to p.startMarker
            )
        }
        val json = gson.toJson(data)
        // The JSON array is inlined as the call argument, so the page receives it as an array of
        // objects.
        webView.evaluateJavascript("renderIncidents($json)", null)
    }

    // 焦点处理：定位到指定险情
    LaunchedEffect(pageReady, focusPoint, points) {
        if (!pageLoaded.value) return@LaunchedEffect
        val f = focusPoint ?: return@LaunchedEffect
        if (f.centerLon == null || f.centerLat == null) return@LaunchedEffect
        webView.evaluateJavascript("window.focusIncident && focusIncident(${f.centerLon},${f.centerLat})", null)
        // Reporting consumption lets the caller clear focusPoint; otherwise a later change to
        // points would rerun this effect and recentre the map again.
        onFocusConsumed()
    }

    // The remembered WebView is destroyed when the screen leaves composition.
    DisposableEffect(webView) { onDispose { webView.destroy() } }
    Box(modifier = modifier.fillMaxSize()) {
        // The factory returns the remembered instance rather than building a new view.
        AndroidView(factory = { webView }, modifier = Modifier.fillMaxSize())
        // The overlay button appears only when a callback is given.
        if (onActionClick != null) {
            Surface(
                modifier = Modifier.align(Alignment.TopEnd).padding(10.dp).clickable { onActionClick() },
                shape = RoundedCornerShape(16.dp),
                color = Color(0xFF1890FF),
                content = ComposableSingletonsIncidentMapScreenKt.backToListLabel
            )
        }
    }
}
