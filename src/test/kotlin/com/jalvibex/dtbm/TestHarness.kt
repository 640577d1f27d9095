package com.jalvibex.dtbm

import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.AndroidComposeTestRule
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.lifecycle.ViewModelProvider
import com.jalvibex.dtbm.network.ChatWsClient
import com.jalvibex.dtbm.network.IncidentEventBus
import com.jalvibex.dtbm.stub.StubBackend
import org.junit.AfterClass
import org.junit.BeforeClass
import org.junit.rules.ExternalResource
import org.junit.rules.RuleChain

/**
 * Shared by the app tests. A test class extends [BackendTest], which starts its own stand-in backend
 * for the class, and uses [appRule] as its rule: the app's process-wide state (the stored login and
 * the socket, the view-model factory, the event bus's last event) is reset before MainActivity starts, since Robolectric keeps singletons between tests.
 */
fun startBackend(): StubBackend =
    StubBackend().start().also { System.setProperty("dtbm.baseUrl", it.baseUrl) }

abstract class BackendTest {
    companion object {
        lateinit var backend: StubBackend

        @BeforeClass @JvmStatic
        fun start() { backend = startBackend() }

        @AfterClass @JvmStatic
        fun stop() = backend.shutdown()
    }
}

class AppRule(val compose: AndroidComposeTestRule<*, MainActivity> = createAndroidComposeRule<MainActivity>()) :
    org.junit.rules.TestRule by RuleChain.outerRule(object : ExternalResource() {
        override fun before() {
            ChatWsClient.close()
            DtbmApplication.getInstance().authManager.clearTokenSync()
            // androidx keeps the first Application in a static factory; Robolectric makes one per test.
            ViewModelProvider.AndroidViewModelFactory::class.java.getDeclaredField("_instance")
                .run { isAccessible = true; set(null, null) }
            // The bus drops a repeat of the last event within 4 s, which an earlier test may have sent.
            IncidentEventBus::class.java.getDeclaredField("lastKey").run { isAccessible = true; set(null, null) }
        }
    }).around(compose)

fun appRule() = AppRule()

fun AndroidComposeTestRule<*, *>.waitText(text: String, timeoutMs: Long = 15_000) =
    waitUntil(timeoutMs) { onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isNotEmpty() }

fun AndroidComposeTestRule<*, *>.clickText(text: String) {
    waitText(text)
    onAllNodesWithText(text, substring = true)[0].performClick()
}

/** Logs in through the login screen, as a user would, and waits for the main tabs. */
fun AndroidComposeTestRule<*, *>.login(user: String, password: String = "${user}123") {
    waitText("登录")
    onAllNodes(hasSetTextAction())[0].performTextInput(user)
    onAllNodes(hasSetTextAction())[1].performTextInput(password)
    onNode(hasText("登录") and hasClickAction()).performClick()
    waitText("我的")
}
