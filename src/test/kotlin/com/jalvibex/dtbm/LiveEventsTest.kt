/*
 * Exercises the app's WebSocket paths against the backend server. These are incident alerts and
 * notifications pushed to the logged-in user, group and direct chat with extra OkHttp sockets
 * opened as other users, and the reconnect and token rules of ChatWsClient. Other users act
 * through backend.call, through raw frames on their own sockets or through backend.db. The app's
 * side is checked on screen, in the notification manager and in backend.connectedUsers. Two tests
 * sleep past 5 s to show that no delayed reconnect opens a second socket or one that should stay
 * closed.
 */
package com.jalvibex.dtbm

import android.app.Notification
import android.app.NotificationManager
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isSelectable
import androidx.compose.ui.test.isSelected
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import com.jalvibex.dtbm.network.ChatWsClient
import com.jalvibex.dtbm.network.WsForegroundService
import java.util.concurrent.CountDownLatch
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.WebSocket
import okhttp3.WebSocketListener
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** Live events from another user, message history, group and direct chat, reconnect and call events over the stand-in's WebSocket. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h1400dp")
class LiveEventsTest : BackendTest() {
    @get:Rule
    val app = appRule()
    private val c get() = app.compose
    /**
     * Matching on text plus isSelectable picks the tab and skips list rows with the same text.
     */
    private fun tab(label: String) = c.onNode(hasText(label) and isSelectable())

    @Test
    fun anotherUsersChangeAlertsNotifiesAndIsKeptInHistory() {
        c.login("manager")
        // The host would start the service the app asked for; Robolectric only records the request.
        val service = Robolectric.buildService(WsForegroundService::class.java,
            shadowOf(RuntimeEnvironment.getApplication()).nextStartedService).create().startCommand(0, 1)
        // Waits until user 2, the logged-in manager, has a socket, so the change below can be
        // pushed to it.
        c.waitUntil(10_000) { 2L in backend.connectedUsers() }
        // admin, not the logged-in manager, makes the change, so it counts as another user's
        // change and raises the alert.
        backend.call("admin", "PATCH", "incidents/1/status", """{"status":"处理中"}""")
        c.waitText("疑似险情已受理")
        c.waitText("外异提醒：K1+200 背水坡散浸")
        val nm = shadowOf(RuntimeEnvironment.getApplication().getSystemService(NotificationManager::class.java))
        // The notification title joins the alert text with the new status.
        assertTrue(nm.allNotifications.any { it.extras.getString(Notification.EXTRA_TITLE) == "疑似险情已受理（处理中）" })

        // 查看 on the alert switches to the incident tab, which is checked through its selected
        // state.
        c.onNode(hasText("查看") and hasClickAction()).performClick()
        c.waitUntil(5_000) { c.onAllNodes(hasText("疑似险情") and isSelectable() and isSelected()).fetchSemanticsNodes().isNotEmpty() }

        tab("我的").performClick()
        c.clickText("历史消息")
        c.waitText("疑似险情已受理（处理中）")
        c.clickText("清空")
        c.waitText("暂无历史消息")
        // Destroys the service that was built by hand above.
        service.destroy()
    }

    /**
     * Opens a socket as another user. It turns http into ws in the base URL, passes the token as a
     * query parameter and puts every text frame into got.
     */
    private fun socket(user: String, got: LinkedBlockingQueue<String>) = OkHttpClient().newWebSocket(
        Request.Builder().url("${backend.baseUrl.replace("http", "ws")}/ws?token=${backend.tokenFor(user)}").build(),
        object : WebSocketListener() { override fun onMessage(webSocket: WebSocket, text: String) { got += text } })

    /** Sends [text] from the open conversation and returns the frame that [to] receives for it. */
    private fun sendAndCatch(text: String, to: LinkedBlockingQueue<String>): String {
        c.onNode(hasSetTextAction()).performTextInput(text)
        c.onNode(hasText("发送") and hasClickAction()).performClick()
        // Each poll waits up to 10 s, and frames without the text are skipped. A poll that returns
        // null ends the sequence, so first throws NoSuchElementException and the test fails.
        return generateSequence { to.poll(10, TimeUnit.SECONDS) }.first { text in it }
    }

    @Test
    fun groupAndDirectMessagesReachTheirUsersAndBack() {
        val toAdmin = LinkedBlockingQueue<String>()
        val toInspector = LinkedBlockingQueue<String>()
        val admin = socket("admin", toAdmin)
        val inspector = socket("inspector", toInspector)
        c.login("manager")
        tab("我的").performClick()
        c.clickText("群沟通")
        // The seeded group history must be loaded before anything is sent.
        c.waitText("好的，请持续观测。")
        c.waitText("● 在线")
        val frame = sendAndCatch("今晚我值守", toAdmin)
        // senderId 2 is the manager, who is sending through the app.
        assertTrue(frame.contains("\"senderId\":2"))

        // target "all" sends to the group, and the app must show the message.
        admin.send("""{"type":"CHAT_MESSAGE","content":"收到，辛苦","target":"all"}""")
        c.waitText("收到，辛苦")

        c.clickText("‹ 返回")
        c.clickText("一对一沟通")
        c.clickText("王巡查")
        c.waitText("明早八点到浏阳河右岸集合。")
        val direct = sendAndCatch("请带上照明", toInspector)
        // targetUserId 3 is the inspector, 王巡查.
        assertTrue(direct.contains("\"targetUserId\":3"))
        // Polls admin's queue 1 s at a time until a poll comes back empty. The direct message must
        // not be among the frames received.
        assertTrue(generateSequence { toAdmin.poll(1, TimeUnit.SECONDS) }.none { "请带上照明" in it })
        // target holds the recipient's id as a string, here the manager, 2.
        inspector.send("""{"type":"CHAT_MESSAGE","content":"马上到","target":"2"}""")
        c.waitText("马上到")
        admin.close(1000, null); inspector.close(1000, null)
    }

    @Test
    fun aLateHistoryDoesNotReplaceTheConversationOpenedAfterIt() {
        // Holds the direct history request for user 3 until the latch is released.
        val slow = CountDownLatch(1).also { backend.held["/api/chat/direct/3/"] = it }
        // Stores a message from user 1 to user 2, so 张管理's conversation has a line to wait for.
        backend.db.sendChat(backend.db.user(1)!!, "今晚十点交班", "2")
        c.login("manager")
        tab("我的").performClick()
        c.clickText("一对一沟通")
        c.clickText("王巡查")
        c.clickText("‹ 返回")
        c.clickText("张管理")
        c.waitText("今晚十点交班")
        // 王巡查's history, answered only now, must not replace it
        slow.countDown()
        // Passes only if 王巡查's seeded line does not appear within 3 s.
        assertTrue(runCatching { c.waitText("明早八点到浏阳河右岸集合。", 3_000) }.isFailure)
    }

    @Test
    fun aNewTokenReplacesTheOpenSocket() {
        c.login("admin")
        // Both conditions must hold: the client reports connected, and the backend sees only
        // admin's socket.
        c.waitUntil(10_000) { ChatWsClient.connected.value && backend.connectedUsers() == listOf(1L) }
        // Connecting with manager's token while admin's socket is open must replace that socket.
        ChatWsClient.connect(backend.tokenFor("manager"))
        c.waitUntil(10_000) { backend.connectedUsers() == listOf(2L) }
        // The old socket's close, arriving later, must not drop the new one and reconnect beside it 5 s on
        Thread.sleep(7_000)
        // Seven seconds is longer than the 5 s reconnect delay, and still only manager's socket is
        // open.
        assertEquals(listOf(2L), backend.connectedUsers())
        // The client still reports connected, so the old socket's close did not clear the flag.
        assertTrue(ChatWsClient.connected.value)
    }

    @Test
    fun socketReconnectsAfterADropCarriesCallEventsAndStaysClosedAfterLogout() {
        c.login("admin")
        tab("疑似险情").performClick()
        c.waitText("请确认管涌险情处置")
        c.waitUntil(10_000) { ChatWsClient.connected.value && 1L in backend.connectedUsers() }
        // The backend drops every socket, and the app must reconnect by itself.
        backend.dropSockets()
        c.waitUntil(15_000) { 1L in backend.connectedUsers() }
        // A call created in the database after the reconnect is expected to reach the screen over
        // the new socket.
        backend.db.createCall(1, 1, "请到K1+200现场核查")
        c.waitText("请到K1+200现场核查", 10_000)

        tab("我的").performClick()
        c.onNode(hasText("退出登录") and hasClickAction()).performClick()
        // 退出 confirms the dialog that 退出登录 opened.
        c.onNode(hasText("退出") and hasClickAction()).performClick()
        c.waitUntil(10_000) { 1L !in backend.connectedUsers() }
        // Sleeps past the reconnect delay to show that logout leaves no reconnect scheduled.
        Thread.sleep(7_000)
        assertTrue(1L !in backend.connectedUsers())
    }
}
