package com.jalvibex.dtbm

import androidx.activity.compose.setContent
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import com.jalvibex.dtbm.stub.StubBackend
import com.jalvibex.dtbm.ui.screens.SettingsScreen
import org.junit.AfterClass
import org.junit.Assert.assertNull
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SettingsScreenTest {
    companion object {
        lateinit var backend: StubBackend
        @BeforeClass @JvmStatic fun up() { backend = StubBackend().start(); System.setProperty("dtbm.baseUrl", backend.baseUrl) }
        @AfterClass @JvmStatic fun down() { backend.shutdown() }
    }

    @get:Rule val rule = createAndroidComposeRule<MainActivity>()

    private fun waitText(t: String) =
        rule.waitUntil(15_000) { rule.onAllNodesWithText(t, substring = true).fetchSemanticsNodes().isNotEmpty() }

    @Test fun settingsShowsStoredUserAndLogsOut() {
        waitText("用户名")
        rule.onNodeWithText("用户名").performTextInput("inspector")
        rule.onNodeWithText("密码").performTextInput("inspector123")
        rule.onNode(hasText("登录") and hasClickAction()).performClick()
        waitText("健康评估")
        var loggedOut = false
        rule.runOnUiThread { rule.activity.setContent { SettingsScreen(onLogout = { loggedOut = true }) } }
        waitText("王巡查")
        waitText("账号: inspector")
        rule.onNodeWithText("退出登录").performClick()
        rule.waitUntil(15_000) { loggedOut }
        assertNull(DtbmApplication.instance.authManager.getTokenSync())
    }
}
