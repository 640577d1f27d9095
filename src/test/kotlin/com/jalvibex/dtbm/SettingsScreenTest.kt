/*
 * Shows SettingsScreen alone in the activity after an inspector login, and checks that it displays
 * the stored user and that its logout both clears the token and calls onLogout.
 */
package com.jalvibex.dtbm

import androidx.activity.compose.setContent
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import com.jalvibex.dtbm.ui.screens.SettingsScreen
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h1400dp")
class SettingsScreenTest : BackendTest() {
    @get:Rule val app = appRule()

    @Test fun settingsShowsStoredUserAndLogsOut() {
        val c = app.compose
        c.login("inspector")
        var loggedOut = false
        // setContent replaces the app's own UI, so only SettingsScreen is shown; it has to run on
        // the UI thread.
        c.runOnUiThread { c.activity.setContent { SettingsScreen(onLogout = { loggedOut = true }) } }
        c.waitText("王巡查")
        c.waitText("账号: inspector")
        c.onNodeWithText("退出登录").performClick()
        // waitForIdle inside the condition lets the logout work finish before loggedOut is read.
        c.waitUntil(15_000) { c.waitForIdle(); loggedOut }
        assertNull(DtbmApplication.getInstance().authManager.getTokenSync())
    }
}
