package com.jalvibex.dtbm.incident

import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.lifecycle.ViewModelProvider
import com.jalvibex.dtbm.BackendTest
import com.jalvibex.dtbm.appRule
import com.jalvibex.dtbm.constants.ApiConstants
import com.jalvibex.dtbm.login
import com.jalvibex.dtbm.ui.screens.downloadVideoFile
import com.jalvibex.dtbm.viewmodel.IncidentViewModel
import java.io.File
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** 疑似险情 tab and pages against the stand-in backend. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h1400dp")
class IncidentTabTest : BackendTest() {
    @get:Rule
    val app = appRule()
    private val compose get() = app.compose

    /**
     * Unlike the shared waitText, these helpers match whole text only, not substrings, and wait at
     * most 10 s.
     */
    private fun waitText(text: String) =
        compose.waitUntil(10_000) { compose.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty() }

    private fun gone(text: String) =
        compose.waitUntil(10_000) { compose.onAllNodesWithText(text).fetchSemanticsNodes().isEmpty() }

    private fun openIncidentTab(user: String) {
        compose.login(user)
        compose.onAllNodesWithText("疑似险情").onLast().performClick()
        waitText("全部归属")
    }

    /**
     * Gets the activity-scoped instance, so every call reads the same view-model state.
     */
    private fun vm() = ViewModelProvider(compose.activity)[IncidentViewModel::class.java]

    @Test
    fun chipsNarrowTheList() {
        openIncidentTab("admin")
        waitText("浏阳河右岸管涌")
        // Picking the 已关闭 status swaps the 浏阳河 incident for the closed 南堤 K0+500 one; 全部状态 then
        // clears the status filter before 未绑定工程 is tried.
        compose.onAllNodesWithText("已关闭").onFirst().performClick()
        waitText("南堤 K0+500 白蚁迹象"); gone("浏阳河右岸管涌")
        compose.onNodeWithText("全部状态").performClick()
        compose.onNodeWithText("未绑定工程").performClick()
        waitText("无项目 跌窝"); gone("浏阳河右岸管涌")
        compose.onNodeWithText("近7天").performClick()
        waitText("暂无疑似险情")
        compose.onNodeWithText("全部时间").performClick()
        // 工程多选：只看浏阳河的险情
        compose.onNode(hasText("工程") and hasAnyAncestor(hasScrollAction())).performClick()
        waitText("选择工程")
        // The name of project 2 is read from the seeded db, so the test follows the seed data.
        compose.onNodeWithText(backend.db.projects.first { it.id == 2L }.name).performClick()
        compose.onNodeWithText("确定").performClick()
        waitText("工程(1)"); waitText("浏阳河右岸管涌"); gone("无项目 跌窝")
        // isNotEmpty keeps all() from passing on an empty list.
        assertTrue(vm().filteredIncidents.value.let { l -> l.isNotEmpty() && l.all { it.projectId == 2L } })
    }

    @Test
    fun mapModeShowsPointsAndList() {
        openIncidentTab("admin")
        compose.onNodeWithText("地图").performClick()
        waitText("← 返回列表"); waitText("南堤 K1+600 浪坎")
        compose.waitUntil(10_000) { vm().mapPoints.value.isNotEmpty() }
        compose.onNodeWithText("← 返回列表").performClick()
        waitText("全部归属")
    }

    @Test
    fun diagnosisListAndAssign() {
        openIncidentTab("admin")
        compose.onNodeWithText("研判").performClick()
        waitText("🚩 处置决策")
        compose.onNodeWithText("全部").performClick()
        waitText("全部归属")
        // The assertion below expects exactly one more incident assigned to user 3, the inspector
        // picked in the dialog.
        val before = backend.db.incidents.count { it.assigneeId == 3L }
        compose.onAllNodesWithText("指派").onFirst().performClick()
        waitText("指派巡堤员受理"); waitText("王巡查")
        compose.onAllNodesWithText("王巡查").onLast().performClick()
        compose.onNodeWithText("确定指派").performClick()
        gone("指派巡堤员受理")
        assertEquals(before + 1, backend.db.incidents.count { it.assigneeId == 3L })
    }

    @Test
    fun pendingCallCanBeAnswered() {
        openIncidentTab("admin")
        waitText("请确认管涌险情处置")
        compose.onNodeWithText("确认收到").performClick()
        gone("请确认管涌险情处置")
        // Answering changes the seeded call 3 on the backend, not only the card on screen.
        assertEquals("responded", backend.db.calls.first { it.id == 3L }.status)
    }

    @Test
    fun statusFlowAndNote() {
        openIncidentTab("admin")
        compose.onNodeWithText("K1+200 背水坡散浸").performClick()
        waitText("疑似险情详情")
        // Waits for both the status and the end of isActing, so the next button is not pressed
        // while the previous action is still running.
        val shows = { status: String -> compose.waitUntil(10_000) { vm().detailState.value.let { it.incident?.status == status && !it.isActing } } }
        shows("待处理")
        compose.onNodeWithText("受理").performScrollTo().performClick()
        shows("处理中")
        // The backend record is checked too, so the test proves the change was sent and not only
        // shown.
        assertEquals("处理中", backend.db.incident(1).status)
        compose.onNodeWithText("处理完成").performScrollTo().performClick()
        shows("已处理")
        compose.onNodeWithText("关闭").performScrollTo().performClick()
        shows("已关闭")
        assertEquals("已关闭", backend.db.incident(1).status)
        compose.onNodeWithText("重新打开").performScrollTo().performClick()
        // The status after reopening is not fixed here; the test only needs it to be no longer
        // 已关闭.
        compose.waitUntil(10_000) { vm().detailState.value.let { it.incident?.status != "已关闭" && !it.isActing } }
        compose.onAllNodes(hasSetTextAction()).onFirst().performTextInput("现场复查")
        compose.onNodeWithText("添加备注").performScrollTo().performClick()
        waitText("现场复查")
        // 空建议被视图模型拒绝
        compose.onNodeWithText("处置建议").performScrollTo().performClick()
        waitText("提交建议")
        val before = backend.db.suggestions.size
        compose.onNodeWithText("提交建议").performClick()
        // Lets any request the click could have sent finish before the suggestion count is
        // compared.
        compose.waitForIdle()
        assertEquals(before, backend.db.suggestions.size)
    }

    @Test
    fun handlingRecordWithPhoto() {
        openIncidentTab("admin")
        compose.onNodeWithText("浏阳河右岸管涌").performScrollTo().performClick()
        waitText("疑似险情处置")
        compose.onAllNodesWithText("疑似险情处置").onFirst().performScrollTo().performClick()
        waitText("提交处置")
        // 无内容时不能提交；有内容后可提交
        compose.onNodeWithText("提交处置").assertIsNotEnabled()
        compose.onAllNodes(hasSetTextAction()).onFirst().performTextInput("现场")
        compose.onNodeWithText("提交处置").assertIsEnabled()
        // A 64-byte file holding the values 0 to 63 is enough for a photo upload.
        val photo = File(compose.activity.cacheDir, "hr_test.png").apply { writeBytes(ByteArray(64) { it.toByte() }) }
        // Submits through the view model on the UI thread instead of a picker: incident 2, one
        // photo, no audio.
        compose.runOnUiThread { vm().submitHandlingRecord(2, "已抛投土袋", listOf(photo), null) }
        waitText("已抛投土袋")
        // waitText matches exactly, so the two leading spaces are part of the expected author
        // line.
        waitText("  系统管理员")
        val rec = backend.db.handlingRecords.last { it.incidentId == 2L }
        assertEquals(1, rec.photos?.size)
        val rid = vm().detailState.value.handlingRecords.first { it.content == "已抛投土袋" }.id!!
        assertTrue(ApiConstants.incidentHandlingRecordPhotoUrl(2, rid, 0).startsWith(backend.baseUrl))
        // A file the server doesn't have (404) is a failed download, not a video
        val missing = ApiConstants.incidentHandlingRecordPhotoUrl(2, rid, 5)
        // Index 5 is past the record's only photo, so the server answers 404; runCatching turns
        // the expected throw into a failed result.
        assertTrue(runCatching { runBlocking { downloadVideoFile(compose.activity, rid, missing) } }.isFailure)
    }
}
