/*
 * Tests the login screen and the session shell that holds the bottom tabs: login errors, a session
 * surviving activity recreation, a logout that holds after restart, tabs by role, back through the
 * tab history, and a reply from an old session arriving after a new login. Helpers find tabs by
 * their Role.Tab semantics and treat exactly two text fields with no tabs as the login screen. An
 * open socket in backend.connectedUsers is the sign that the app has taken in a login.
 */
package com.jalvibex.dtbm

import android.os.Looper
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.assertIsSelected
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.lifecycle.ViewModelProvider
import androidx.test.ext.junit.rules.ActivityScenarioRule
import com.jalvibex.dtbm.network.HttpClient
import com.jalvibex.dtbm.viewmodel.LoginUiState
import com.jalvibex.dtbm.viewmodel.LoginViewModel
import java.time.Duration
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.flow.MutableStateFlow
import okhttp3.OkHttpClient
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import retrofit2.Retrofit

/** Login screen and session shell: login, restart, logout, a late 401 from the last session, tab rule, back stack. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h1400dp")
class ShellTest : BackendTest() {
    companion object {
        /**
         * All tabs in display order. Tests compare the visible tabs with this list, or with it
         * minus 设备.
         */
        val ALL = listOf("首页", "工程", "疑似险情", "健康评估", "设备", "我的")
    }

    @get:Rule
    val app = appRule()
    private val c get() = app.compose

    /**
     * Matches only nodes whose Role is Tab, so list rows with the same text do not count.
     */
    private val isTab = SemanticsMatcher.expectValue(SemanticsProperties.Role, Role.Tab)
    private fun tab(label: String) = c.onNode(hasText(label) and isTab)
    /**
     * Filtering ALL keeps its order, so comparing with tabs() also checks the order of the tabs.
     */
    private fun tabs() = ALL.filter { c.onAllNodes(hasText(it) and isTab).fetchSemanticsNodes().isNotEmpty() }
    private fun fields() = c.onAllNodes(hasSetTextAction())
    /**
     * Two text fields, username and password, and no tabs mean the login screen is shown.
     */
    private fun onLoginScreen() = c.waitUntil(15_000) { fields().fetchSemanticsNodes().size == 2 && tabs().isEmpty() }
    private fun pressLogin() = c.onNode(hasText("登录") and hasClickAction()).performClick()
    /**
     * recreate destroys and rebuilds the activity, so a session has to survive it.
     */
    private fun restart() = (c.activityRule as ActivityScenarioRule<*>).scenario.recreate()
    private fun logOut() {
        tab("我的").performClick()
        c.onNode(hasText("退出登录") and hasClickAction()).performClick()
        c.onNode(hasText("退出") and hasClickAction()).performClick()
    }
    private fun back() = c.runOnUiThread { c.activity.onBackPressedDispatcher.onBackPressed() }

    /** Ends the session once the app has taken in the login (its socket is open). */
    private fun endSession(userId: Long) {
        // Waiting for the user's socket first keeps the token clear from running while that login
        // is still being taken in.
        c.waitUntil(10_000) { userId in backend.connectedUsers() }
        DtbmApplication.getInstance().authManager.clearTokenSync()
        onLoginScreen()
    }

    @Test
    fun loginThroughTheScreenSurvivesRestartAndLogoutSticks() {
        onLoginScreen()
        fields()[0].performTextInput("inspector")
        pressLogin()
        // With only the username filled in, the screen asks for the password.
        c.waitText("请输入密码")
        fields()[1].performTextInput("wrong")
        pressLogin()
        c.waitText("用户名或密码错误")
        // performTextReplacement removes "wrong" first, where performTextInput would append to it.
        fields()[1].performTextReplacement("inspector123")
        pressLogin()
        c.waitText("我的")
        // inspector has no device rights, so there is no 设备 tab.
        assertEquals(ALL - "设备", tabs())
        c.waitUntil(10_000) { 3L in backend.connectedUsers() }

        restart()
        c.waitText("我的")
        // After recreation, the first tab, 首页, is selected again.
        tab("首页").assertIsSelected()

        // A login coroutine that resumed after the screen left keeps its success flag
        val login = ViewModelProvider(c.activity)[LoginViewModel::class.java]
        @Suppress("UNCHECKED_CAST")
        (LoginViewModel::class.java.getDeclaredField("_uiState").apply { isAccessible = true }.get(login)
            as MutableStateFlow<LoginUiState>).value = LoginUiState(isLoginSuccess = true)
        logOut()
        onLoginScreen()
        assertNull(DtbmApplication.getInstance().authManager.getTokenSync())
        // Logging out must also close inspector's socket.
        c.waitUntil(10_000) { 3L !in backend.connectedUsers() }
        restart()
        // After restart there is no stored token, so the login screen appears again.
        onLoginScreen()
    }

    @Test
    fun tabsFollowPermissionsAndBackWalksTheTabStack() {
        c.login("manager")
        // The 设备 tab can appear only after permissions load, so the test waits for it.
        c.waitUntil(5_000) { "设备" in tabs() }
        endSession(2)
        c.login("inspector")
        assertEquals(ALL - "设备", tabs())
        endSession(3)
        c.login("admin")
        assertEquals(ALL, tabs())

        for (t in listOf("工程", "设备", "我的")) tab(t).performClick()
        // Back walks the visited tabs in reverse: from 我的 to 设备, then 工程, then 首页.
        for (t in listOf("设备", "工程", "首页")) { back(); tab(t).assertIsSelected() }
    }

    @Test
    fun aLate401FromTheLastSessionKeepsTheNextLogin() {
        c.login("inspector")
        tab("疑似险情").performClick()
        c.waitText("请确认已收到滑坡险情处置指令")
        val sent = CountDownLatch(1)
        // The backend calling await marks that the held request has arrived, through sent. The
        // reply stays held until slow itself is released.
        val slow = object : CountDownLatch(1) {
            override fun await(timeout: Long, unit: TimeUnit) = sent.countDown().let { super.await(timeout, unit) }
        }
        backend.held["/api/call-responses"] = slow
        logOut()
        onLoginScreen()
        // The 30 s pending-call poll goes on after logout and sends without a token
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30))
        // Moving the main looper's clock on 30 s made the poll fire. This waits until its held
        // request has reached the backend.
        c.waitUntil(10_000) { sent.count == 0L }
        c.login("manager")
        // Its 401, answered only now, must not end manager's session
        val calls = (HttpClient::class.java.getDeclaredField("retrofit").apply { isAccessible = true }
            .get(null) as Retrofit).callFactory() as OkHttpClient
        // calls is the app's OkHttp client, read through the private retrofit field so the held
        // call can be watched. Releasing slow sends the old request's 401.
        slow.countDown()
        // Waits until the held call has finished, so its 401 has been handled.
        c.waitUntil(10_000) { calls.dispatcher.runningCalls().none { "call-responses" in it.request().url.toString() } }
        // The stored token must still belong to user 2, the manager.
        assertEquals(2L, backend.db.tokens[DtbmApplication.getInstance().authManager.getTokenSync()])
    }
}
