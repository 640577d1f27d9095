package com.jalvibex.dtbm

import android.content.Intent
import android.provider.Settings
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isSelectable
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.performClick
import androidx.lifecycle.ViewModelProvider
import androidx.test.espresso.Espresso
import com.jalvibex.dtbm.viewmodel.UpdateViewModel
import java.io.File
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** Update check → dialog → download → install, as MainContent and 我的 run it. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h1400dp")
class UpdateTest : BackendTest() {
    @get:Rule
    val app = appRule()
    private val c get() = app.compose
    private fun none(text: String) = c.onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isEmpty()
    /**
     * nextStartedActivity hands each intent out only once, so everything drained is kept here; the
     * second started(ACTION_VIEW) call finds its intent again only through this list.
     */
    private val seen = mutableListOf<Intent>()
    /** The intents the app started so far (idles the main thread first, where the download ends). */
    private fun started(action: String): Intent? {
        c.waitForIdle()
        // The sequence ends at the first null, so every intent queued so far is moved into seen.
        generateSequence { shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity }.toCollection(seen)
        return seen.firstOrNull { it.action == action }
    }

    @Test
    fun startCheckIsSilentWhenCurrentAndManualCheckSaysLatest() {
        backend.db.versions.removeAll { it.versionCode > BuildConfig.VERSION_CODE }
        c.login("viewer")
        c.onNode(hasText("我的") and isSelectable()).performClick()
        // Waits for the start-up check to finish first; otherwise the next assertion could pass
        // only because the dialog has not appeared yet.
        c.waitUntil(10_000) { none("检查中") }
        assertTrue(none("发现新版本"))
        c.clickText("检查更新")
        c.waitText("已是最新版本")
    }

    @Test
    fun newerVersionOpensForcedDialogDownloadsAndInstalls() {
        val v = backend.db.addVersion(63, "2.52", forceUpdate = true)
        c.login("viewer")
        c.waitText("发现新版本 2.52")
        // A forced update has no dismiss button, and pressing back below still leaves the dialog
        // showing.
        assertTrue(none("暂不更新"))
        Espresso.pressBack()
        c.waitText("发现新版本 2.52")

        c.clickText("立即更新")
        c.waitText("请先允许安装未知应用")
        c.waitUntil(15_000) { started(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES) != null }
        // The download reaches 100 even though installing is blocked, so the permission step comes
        // after the file is complete.
        assertEquals(100, ViewModelProvider(c.activity)[UpdateViewModel::class.java].uiState.value.progress)

        // With installs allowed, the second click goes on to the install intent instead of the
        // settings screen.
        shadowOf(c.activity.packageManager).setCanRequestPackageInstalls(true)
        c.clickText("立即更新")
        c.waitUntil(15_000) { started(Intent.ACTION_VIEW) != null }
        val install = started(Intent.ACTION_VIEW)!!
        assertEquals("application/vnd.android.package-archive", install.type)
        assertEquals("/files/apk/dtbm-63.apk", install.data!!.path)
        // The saved file must equal, byte for byte, the APK the backend holds for this version.
        assertArrayEquals(backend.db.apks[v.id], File(c.activity.filesDir, "apk/dtbm-63.apk").readBytes())
    }
}
