/*
 * Drives the device tab of the running app as the manager user. openDevices logs in, clicks the
 * last node labelled 设备 and waits for the first vehicle, and each test starts from that point.
 * Assertions compare the screen with backend.db, with the DeviceViewModel held by the activity and
 * with the URL the map WebView loaded. backend.held can stall one endpoint behind a latch, which
 * lets a test check that a late reply is dropped.
 */
package com.jalvibex.dtbm

import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.performClick
import androidx.lifecycle.ViewModelProvider
import com.jalvibex.dtbm.viewmodel.DeviceViewModel
import java.util.concurrent.CountDownLatch
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** 设备 tab against the stand-in, as manager (device:write). */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h1400dp")
class DeviceTabTest : BackendTest() {
    @get:Rule val app = appRule()
    private val c get() = app.compose

    private fun openDevices() {
        c.login("manager")
        // More than one node carries this text, and the last one is clicked.
        c.onAllNodesWithText("设备").onLast().performClick()
        c.waitText("抢险车 01")
    }
    /**
     * Walks the view tree depth first and collects every WebView, so the map screen's WebView can
     * be found from the decor view.
     */
    private fun webViews(v: View): List<WebView> =
        if (v is WebView) listOf(v) else (v as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { webViews(g.getChildAt(it)) } }.orEmpty()

    @Test fun listsShowSeededVehiclesTemAndGpr() {
        openDevices()
        c.waitText("巡查车 02"); c.waitText("速度：32.5 km/h")
        c.onAllNodesWithText("瞬变电磁仪").onFirst().performClick()
        c.waitText("瞬变电磁仪 TEM-1"); c.waitText("瞬变电磁仪 TEM-2")
        c.onAllNodesWithText("地质雷达").onFirst().performClick()
        c.waitText("地质雷达 GPR-A"); c.waitText("地质雷达 GPR-B")
    }

    @Test fun vehicleOpensMapWithTrackAndBackReturns() {
        openDevices()
        c.clickText("抢险车 01")
        c.waitText("轨迹点：6"); c.waitText("设备号：V1001")
        // The view model's track must equal the backend's points for V1001 sorted by trackTime, so
        // their order follows time and not the order in which they arrived.
        assertEquals(backend.db.tracks.filter { it.vehicleId == "V1001" }.sortedBy { it.trackTime },
            ViewModelProvider(c.activity)[DeviceViewModel::class.java].vehicleTrack.value)
        val web = webViews(c.activity.window.decorView).single()
        // shadowOf records the last URL the WebView loaded. The map is a page from the app's
        // assets.
        assertEquals("file:///android_asset/map/vehicle_map.html", shadowOf(web).lastLoadedUrl)
        c.onAllNodesWithText("‹ 返回").onFirst().performClick()
        c.waitText("巡查车 02")
    }

    @Test fun aLateTrackDoesNotReplaceTheVehicleOpenedAfterIt() {
        // The track request for V1002 is held until the latch is released, so its reply arrives
        // after the other vehicle has been opened.
        val slow = CountDownLatch(1).also { backend.held["/api/vehicle/track/V1002"] = it }
        openDevices()
        c.clickText("巡查车 02")
        c.onAllNodesWithText("‹ 返回").onFirst().performClick()
        c.clickText("抢险车 01")
        c.waitText("轨迹点：6")
        // 巡查车 02's empty track, answered only now, must not replace it
        slow.countDown()
        // Waits up to 3 s for the stale count. The test passes only if that wait fails.
        assertTrue(runCatching { c.waitText("轨迹点：0", 3_000) }.isFailure)
    }
}
