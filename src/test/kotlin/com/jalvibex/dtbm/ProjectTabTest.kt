/*
 * Walks the 工程 tab as admin from the project list into a project's tasks, then a task's incidents,
 * then an incident's detail. At each level it checks that the list holds only its own items. It
 * covers two ways back: the system back dispatcher, which leaves one screen per press, and the
 * top-bar ‹ 返回 button.
 */
package com.jalvibex.dtbm

import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.performClick
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** 工程 tab against the stand-in. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h1400dp")
class ProjectTabTest : BackendTest() {
    @get:Rule val app = appRule()
    private val c get() = app.compose

    private fun openProjects() {
        c.login("admin")
        c.onAllNodesWithText("工程").onLast().performClick()
        c.waitText("湘江大堤岳麓段加固工程")
    }
    /** The first project card's button [label]. */
    private fun cardButton(label: String) = c.onAllNodes(hasText(label) and hasAnyAncestor(hasScrollAction()))[0].performClick()
    /**
     * Calls the back dispatcher on the UI thread, as a system back press would.
     */
    private fun back() = c.runOnUiThread { c.activity.onBackPressedDispatcher.onBackPressed() }
    /**
     * fetchSemanticsNodes does not wait, so absence is asserted on the tree as it is now.
     */
    private fun absent(text: String) = assertTrue(c.onAllNodesWithText(text).fetchSemanticsNodes().isEmpty())

    @Test fun projectTasksIncidentsDetailAndBackStepByStep() {
        openProjects()
        cardButton("任务")
        // 浏阳河左岸日常巡查 belongs to another project and must not be listed.
        c.waitText("岳麓段汛前巡检"); c.waitText("岳麓段渗漏复核"); absent("浏阳河左岸日常巡查")
        c.clickText("岳麓段汛前巡检")
        // K3+400 堤脚渗漏 belongs to this project but not to this task, so the task's incident list
        // leaves it out.
        c.waitText("岳麓段汛前巡检 · 疑似险情"); c.waitText("K1+200 背水坡散浸"); absent("K3+400 堤脚渗漏")
        c.clickText("K1+200 背水坡散浸")
        c.waitText("疑似险情详情")
        // Each back leaves one screen: first the detail, then the task's incidents, then the task
        // list.
        back(); c.waitText("岳麓段汛前巡检 · 疑似险情"); c.waitText("K1+200 背水坡散浸")
        back(); c.waitText("岳麓段渗漏复核")
        back(); c.waitText("项目列表"); c.waitText("浏阳河堤防巡查项目")
    }

    @Test fun projectIncidentsListAndTopBarBack() {
        openProjects()
        cardButton("疑似险情")
        c.waitText("湘江大堤岳麓段加固工程 · 疑似险情")
        listOf("K1+200 背水坡散浸", "K3+400 堤脚渗漏", "K0+900 堤顶裂缝").forEach { c.waitText(it) }
        absent("浏阳河右岸管涌")
        c.clickText("‹ 返回"); c.waitText("项目列表")
    }
}
