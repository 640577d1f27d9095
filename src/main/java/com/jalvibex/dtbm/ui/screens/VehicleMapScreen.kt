/*
 * Shows one vehicle's live position and its track on a map page loaded from app assets into a
 * single WebView embedded in Compose. The WebView reports its size in dp to the page's setMapSize
 * after every layout change and again before each data push. Once onPageFinished sets pageLoaded,
 * a LaunchedEffect keyed on load state, status and track sends a Gson payload to renderVehicle. A
 * touch listener stops parent containers from taking over drags, and the WebView is destroyed when
 * the composable leaves composition.
 */
package com.jalvibex.dtbm.ui.screens

import android.annotation.SuppressLint
import android.util.Log
import android.view.MotionEvent
import android.webkit.ConsoleMessage
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.viewinterop.AndroidView
import com.google.gson.Gson
import com.jalvibex.dtbm.model.VehicleLiveStatus
import com.jalvibex.dtbm.model.VehicleTrackPoint

/** 车辆地图（WebView + JS）。以 Compose 内嵌 [VehicleMapView] 方式提供地图。 */
@SuppressLint("SetJavaScriptEnabled")
@Composable
fun VehicleMapView(
    vehicleName: String,
    status: VehicleLiveStatus?,
    track: List<VehicleTrackPoint>,
    modifier: Modifier = Modifier
) {
    val context = LocalContext.current
    val gson = remember { Gson() }
    // Set from onPageFinished, so no data is sent before the page has finished loading.
    var pageLoaded by remember { mutableStateOf(false) }

    // WebView 实例只创建一次；尺寸通过 setMapSize 直接告知 JS 地图容器
    val webView = remember {
        WebView(context).apply {
            settings.javaScriptEnabled = true
            settings.allowFileAccess = true
            settings.domStorageEnabled = true
            settings.setSupportZoom(false)
            settings.builtInZoomControls = false
            settings.displayZoomControls = false
            webChromeClient = object : WebChromeClient() {
                override fun onConsoleMessage(cm: ConsoleMessage): Boolean {
                    Log.i("VehicleMap", "${cm.message()} @${cm.lineNumber()}")
                    return true
                }
            }
            webViewClient = object : WebViewClient() {
                override fun onPageFinished(view: WebView, url: String) {
                    // Writing this Compose state restarts the LaunchedEffect below, which then
                    // does the first data push.
                    pageLoaded = true
                }
            }
            // 布局尺寸变化（含首次测量 0→N）时，把以 dp 计的宽高通过 JS setMapSize 通知地图
            val density = context.resources.displayMetrics.density
            addOnLayoutChangeListener { _, left, top, right, bottom, _, _, _, _ ->
                val wDp = ((right - left) / density).toInt()
                val hDp = ((bottom - top) / density).toInt()
                if (wDp > 0 && hDp > 0) {
                    // The window.setMapSize guard skips the call while the page has not defined
                    // the function, such as during loading.
                    evaluateJavascript("window.setMapSize && setMapSize($wDp,$hDp)", null)
                }
            }
            // 按下/移动时请求父容器不拦截触摸事件，抬起/取消时恢复
            setOnTouchListener { v, ev ->
                when (ev.actionMasked) {
                    MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE ->
                        v.parent?.requestDisallowInterceptTouchEvent(true)
                    MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL ->
                        v.parent?.requestDisallowInterceptTouchEvent(false)
                }
                // 返回 false：事件照常分发给地图，不改变其自身的拖拽/缩放手势
                false
            }
            loadUrl("file:///android_asset/map/vehicle_map.html")
        }
    }

    // 页面就绪后推送车辆数据（位置 + 轨迹）给地图渲染
    LaunchedEffect(pageLoaded, status, track) {
        // Status or track changes before load are ignored here; the latest values are sent once
        // pageLoaded turns true.
        if (!pageLoaded) return@LaunchedEffect
        // 推送数据前再告知一次当前尺寸
        val density = context.resources.displayMetrics.density
        // Width and height are 0 before the first layout, and then the size call is skipped.
        val wDp = (webView.width / density).toInt()
        val hDp = (webView.height / density).toInt()
        if (wDp > 0 && hDp > 0) {
            webView.evaluateJavascript("window.setMapSize && setMapSize($wDp,$hDp)", null)
        }
        val payload = mapOf(
            "name" to vehicleName,
            "lon" to status?.longitude,
            "lat" to status?.latitude,
            "speed" to status?.speed,
            "time" to status?.gpsReportTime?.replace('T', ' ')?.take(19),
            "track" to track.filter { it.longitude != null && it.latitude != null }
                .map { listOf(it.longitude!!, it.latitude!!) }
        )
        webView.evaluateJavascript("renderVehicle(${gson.toJson(payload)})", null)
    }

    // Keyed on the remembered instance, so this runs once when the composable leaves composition.
    DisposableEffect(webView) { onDispose { webView.destroy() } }
    // The factory hands over the remembered WebView instead of creating a new one.
    AndroidView(factory = { webView }, modifier = modifier)
}
