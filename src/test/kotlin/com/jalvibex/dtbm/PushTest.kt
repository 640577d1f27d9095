/*
 * Checks that the JPush alias and tags follow the session. viewer gets alias u4 and no tags,
 * ending the session clears the alias, and inspector gets u3 with the tag incident_staff. It then
 * gives the receiver a notification tap that carries an incident id and checks that MainActivity
 * is started and the incident tab shows that incident.
 */
package com.jalvibex.dtbm

import androidx.compose.ui.test.assertIsSelected
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isSelectable
import cn.jpush.android.api.JPushInterface
import cn.jpush.android.api.NotificationMessage
import com.jalvibex.dtbm.push.DtbmJPushReceiver
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** Push alias, tag and notification tap through the JPush stand-in. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h1400dp")
class PushTest : BackendTest() {
    @get:Rule
    val app = appRule()
    private val c get() = app.compose

    @Test
    fun aliasAndTagFollowTheUserAndNotificationOpensIncidentTab() {
        c.login("viewer")
        c.waitUntil(5_000) { JPushInterface.getAlias() == "u4" && JPushInterface.getTags().isEmpty() }
        // Clears the token directly, without the logout screen, and the alias must still be
        // cleared.
        DtbmApplication.getInstance().authManager.clearTokenSync()
        c.waitUntil(5_000) { JPushInterface.getAlias() == null }
        c.login("inspector")
        c.waitUntil(5_000) { JPushInterface.getAlias() == "u3" && JPushInterface.getTags() == setOf("incident_staff") }
        // notificationExtras carries the incident id as JSON, and the receiver must turn it into
        // an activity start.
        DtbmJPushReceiver().onNotifyMessageOpened(c.activity, NotificationMessage().apply { notificationExtras = """{"incidentId":3}""" })
        assertEquals(MainActivity::class.java.name, shadowOf(c.activity).nextStartedActivity.component?.className)
        c.waitText("K3+400 堤脚渗漏")
        // The tap also selects the incident tab.
        c.onNode(hasText("疑似险情") and isSelectable()).assertIsSelected()
    }
}
