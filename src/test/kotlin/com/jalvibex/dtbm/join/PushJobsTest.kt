package com.jalvibex.dtbm.join

import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import cn.jpush.android.api.JPushInterface
import cn.jpush.android.api.NotificationMessage
import com.jalvibex.dtbm.DtbmApplication
import com.jalvibex.dtbm.MainActivity
import com.jalvibex.dtbm.push.DtbmJPushReceiver
import com.jalvibex.dtbm.stub.StubBackend
import org.junit.AfterClass
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Push alias, tag and notification tap through the JPush stand-in (issue 5). */
@RunWith(RobolectricTestRunner::class)
class PushJobsTest {
    companion object {
        lateinit var backend: StubBackend

        @BeforeClass @JvmStatic
        fun start() {
            backend = StubBackend().start()
            System.setProperty("dtbm.baseUrl", backend.baseUrl)
        }

        @AfterClass @JvmStatic
        fun stop() = backend.shutdown()
    }

    @get:Rule
    val compose = createAndroidComposeRule<MainActivity>()

    private fun waitText(text: String) =
        compose.waitUntil(15_000) { compose.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty() }

    private fun login(user: String) {
        waitText("登录")
        compose.onAllNodes(hasSetTextAction())[0].performTextInput(user)
        compose.onAllNodes(hasSetTextAction())[1].performTextInput("${user}123")
        compose.onNodeWithText("登录").performClick()
        waitText("我的")
    }

    @Test
    fun aliasAndTagFollowTheUserAndNotificationOpensIncidentTab() {
        DtbmApplication.instance.authManager.clearTokenSync()
        login("viewer")
        compose.waitUntil(5_000) { JPushInterface.getAlias() == "u4" }
        assertTrue(JPushInterface.getTags().isEmpty())
        DtbmApplication.instance.authManager.clearTokenSync()
        compose.waitUntil(5_000) { JPushInterface.getAlias() == null }
        login("inspector")
        compose.waitUntil(5_000) { JPushInterface.getAlias() == "u3" && JPushInterface.getTags() == setOf("incident_staff") }
        DtbmJPushReceiver().onNotifyMessageOpened(compose.activity, NotificationMessage().apply { notificationExtras = """{"incidentId":3}""" })
        waitText("全部归属")
        DtbmApplication.instance.authManager.clearTokenSync()
    }
}
