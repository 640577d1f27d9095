/*
 * Checks app rules that need no screen, under Robolectric. Each test drives one object directly
 * against the backend that BackendTest provides and then asserts on the state it leaves: a view
 * model, the event collector, the HTTP client, the message history store, the APK downloader or
 * the push receiver. The application object supplies the context and auth manager that these
 * objects share, so a token saved in one step is the one the next request uses.
 */
package com.jalvibex.dtbm

import android.os.Looper
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.mutableStateOf
import androidx.test.core.app.ApplicationProvider
import cn.jpush.android.api.CustomMessage
import com.jalvibex.dtbm.model.AppMessage
import com.jalvibex.dtbm.model.IncidentEvent
import com.jalvibex.dtbm.network.HttpClient
import com.jalvibex.dtbm.network.IncidentEventBus
import com.jalvibex.dtbm.network.MessageHistoryStore
import com.jalvibex.dtbm.network.UpdateManager
import com.jalvibex.dtbm.push.DtbmJPushReceiver
import com.jalvibex.dtbm.viewmodel.LoginViewModel
import com.jalvibex.dtbm.viewmodel.UpdateViewModel
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.async
import kotlinx.coroutines.cancelAndJoin
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Rules checked below the screens: login input, own events, 401, message history, APK download and MD5, push pass-through. */
@RunWith(RobolectricTestRunner::class)
class AppRulesTest : BackendTest() {
    /**
     * A getter, so each use fetches the application Robolectric created for the running test
     * instead of keeping one from an earlier test.
     */
    private val app: DtbmApplication get() = ApplicationProvider.getApplicationContext()

    @Test
    fun blankUsernameAsksForItWithoutARequest() {
        val vm = LoginViewModel()
        // A username of one space counts as blank, so the check must trim or test for blank before
        // any request is made.
        vm.login(" ", "x")
        assertEquals("请输入用户名", vm.uiState.value.errorMessage)
        // isLoading stays false, which means login returned at the check and never began loading.
        assertFalse(vm.uiState.value.isLoading)
    }

    @Test
    fun ownEventsRaiseNoAlert() = runBlocking {
        // Receives the alert the collector raises. The mutableStateOf(2L) passed next is taken as
        // the current user, so events whose operatorId or promulgatorId is 2 count as the user's
        // own.
        val alert = mutableStateOf<IncidentEvent?>(null)
        val c = MainContentCollector(UpdateViewModel(app), SnackbarHostState(), mutableStateOf(2L), alert)
        c.emit(IncidentEvent("incident-status", 5, operatorId = 2))
        c.emit(IncidentEvent("incident-created", 6, promulgatorId = 2))
        assertNull(alert.value)
        // The snackbar beside the alert waits for a host that this test has none of.
        val job = launch(start = CoroutineStart.UNDISPATCHED) { c.emit(IncidentEvent("incident-status", 5, operatorId = 3)) }
        // The alert for operator 3 is already set here. UNDISPATCHED ran emit on this thread until
        // its first suspension, which comes after the alert is written.
        assertEquals(5L, alert.value?.incidentId)
        // Cancels the emit that is still suspended. runBlocking waits for its children, so without
        // this the test would never end.
        job.cancelAndJoin()
        // Runs the Compose snapshot work that these writes queued on the main looper, which would
        // otherwise be dropped with the looper's queue and leave later compose tests never idle.
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun unauthorizedEndsTheSession() = runBlocking {
        // The token "stale" is not one the backend issued, so the next request is answered 401.
        app.authManager.saveLoginInfo(token = "stale", userId = 1, username = "admin", role = "super_admin")
        // runCatching swallows the HTTP failure, because only its effect on the stored token is
        // checked.
        runCatching { HttpClient.apiService.getIncidents() }
        assertNull(app.authManager.getToken())
    }

    @Test
    fun historyStoreDropsRepeatsAndKeepsTheRest() {
        // Starts from an empty store so that messages persisted earlier cannot count as repeats.
        MessageHistoryStore.clear(app)
        val m = AppMessage(1, "incident-status", "疑似险情已更新", "K1 处理中", 3, 1_000)
        assertTrue(MessageHistoryStore.add(app, m))
        // Same type and text 4 s later (at 1_000 and then 5_000) is refused even with a new id.
        // The same message 59 s later (at 60_000) is kept, so repeats are judged by content within
        // a window longer than 4 s and shorter than 59 s.
        assertFalse(MessageHistoryStore.add(app, m.copy(id = 2, at = 5_000)))
        assertTrue(MessageHistoryStore.add(app, m.copy(id = 3, at = 60_000)))
        // load re-reads what add persisted. The list comes newest first, id 3 before id 1, and the
        // refused id 2 is absent.
        MessageHistoryStore.load(app)
        assertEquals(listOf(3L, 1L), MessageHistoryStore.messages.value.map { it.id })
    }

    @Test
    fun downloadChecksMd5AndReportsProgress() = runBlocking {
        // Downloading needs a token the backend really issued for admin.
        app.authManager.saveLoginInfo(token = backend.tokenFor("admin"), userId = 1, username = "admin", role = "super_admin")
        // addVersion returns a version record whose APK bytes the backend keeps in db.apks under
        // the record's id.
        val v = backend.db.addVersion(63, "2.52")
        // Starts at -1 so that the assertion fails if progress is never reported; the last
        // callback must be 100.
        var last = -1
        val f = UpdateManager.download(app, v) { last = it }
        assertEquals(100, last)
        assertArrayEquals(backend.db.apks[v.id], f.readBytes())
        try {
            // With the record's md5 replaced, download must throw an exception that names MD5.
            // fail() throws AssertionError, which catch (e: Exception) does not catch, so a
            // download that succeeds still fails the test.
            UpdateManager.download(app, v.copy(md5 = "0".repeat(32))) { }
            fail()
        } catch (e: Exception) {
            assertTrue(e.message!!.contains("MD5"))
        }
    }

    @Test
    fun passThroughBecomesEventAndCallResponseIsDropped() = runBlocking {
        // UNDISPATCHED starts first() at once, so the subscriber is already collecting before the
        // receiver posts. The 5 s timeout ends the test if nothing comes.
        val got = async(start = CoroutineStart.UNDISPATCHED) { withTimeout(5_000) { IncidentEventBus.events.first() } }
        val rx = DtbmJPushReceiver()
        // A call-response message is expected to post nothing. If it did, first() would return it
        // and the assertions below would fail.
        rx.onMessage(app, CustomMessage().apply { extra = """{"type":"call-response","incidentId":9}""" })
        rx.onMessage(app, CustomMessage().apply {
            extra = """{"type":"incident-created","incidentId":7,"name":"推送险情","promulgatorId":2}"""
        })
        val e = got.await()
        // Type, incident id, name and promulgator must all come from the JSON extra, with the
        // numbers read as Long.
        assertEquals(listOf("incident-created", 7L, "推送险情", 2L), listOf(e.type, e.incidentId, e.name, e.promulgatorId))
    }
}
