/*
 * Checks the home tab's incident statistics and quick entries as the admin user, against seeded
 * data of 8 incidents split 3, 2, 2 and 1 across the four statuses. After a backend change or
 * failure, the tests switch to 工程 and back so that the home tab loads again before they check it.
 */
package com.jalvibex.dtbm

import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.performClick
import androidx.lifecycle.ViewModelProvider
import com.jalvibex.dtbm.viewmodel.IncidentViewModel
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** 首页 tab against the stand-in. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h1400dp")
class HomeTabTest : BackendTest() {
    @get:Rule val app = appRule()
    private val c get() = app.compose

    private fun tab(label: String) = c.onAllNodesWithText(label).onLast().performClick()
    /** Waits for the stat box [label] showing [n]. */
    private fun count(label: String, n: Int) =
        c.waitUntil(15_000) { c.onAllNodes(hasClickAction() and hasText(label) and hasText("$n")).fetchSemanticsNodes().isNotEmpty() }

    @Test fun countsMatchSeededIncidentsAndFollowStatusChanges() {
        c.login("admin")
        c.waitText("共 8 条")
        // The box counts add up to the total: 3 + 2 + 2 + 1 = 8, matching 共 8 条.
        count("待处理", 3); count("处理中", 2); count("已处理", 2); count("已关闭", 1)
        // manager moves incident 1 from 待处理 to 处理中 on the backend directly, so the app sees the
        // change only when it loads again.
        backend.call("manager", "PATCH", "incidents/1/status", """{"status":"处理中"}""")
        tab("工程"); c.waitText("项目列表")
        tab("首页")
        // One incident has moved, so the boxes read 3 - 1 = 2 and 2 + 1 = 3.
        count("待处理", 2); count("处理中", 3)
    }

    @Test fun quickEntriesOpenFilteredIncidentsAndTaskList() {
        c.login("admin")
        c.waitText("共 8 条")
        // The clickable stat box 处理中 opens the incident list filtered to that status.
        c.onNode(hasClickAction() and hasText("处理中")).performClick()
        c.waitText("全部归属"); c.waitText("K3+400 堤脚渗漏")
        // This is a wait and not an immediate check, because the unfiltered list can still show
        // 浏阳河右岸管涌 until the filter applies.
        c.waitUntil(10_000) { c.onAllNodesWithText("浏阳河右岸管涌").fetchSemanticsNodes().isEmpty() }
        // The chosen filter is kept in the IncidentViewModel scoped to the activity.
        assertEquals("处理中", ViewModelProvider(c.activity)[IncidentViewModel::class.java].selectedStatus.value)
        tab("首页"); c.waitText("共 8 条")
        c.onNode(hasClickAction() and hasText("任务")).performClick()
        c.waitText("南堤评估外业调查")
    }

    @Test fun failingBackendShowsErrorAndRetryRecovers() {
        c.login("admin")
        c.waitText("共 8 条")
        // Every backend request fails while this is set. finally clears it even if a wait times
        // out, so the retry below and later tests get answers.
        backend.failAll = true
        try {
            tab("工程"); c.waitText("项目列表")
            tab("首页")
            c.waitText("疑似险情统计加载失败")
        } finally { backend.failAll = false }
        c.onNode(hasText("重试") and hasClickAction()).performClick()
        c.waitText("共 8 条")
    }
}
