package com.jalvibex.dtbm

import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import com.jalvibex.dtbm.stub.StubBackend
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class EvalTabTest {
    companion object {
        lateinit var backend: StubBackend
        @BeforeClass @JvmStatic fun up() { backend = StubBackend().start(); System.setProperty("dtbm.baseUrl", backend.baseUrl) }
        @AfterClass @JvmStatic fun down() { backend.shutdown() }
    }

    @get:Rule val rule = createAndroidComposeRule<MainActivity>()

    private fun waitText(t: String) =
        rule.waitUntil(15_000) { rule.onAllNodesWithText(t, substring = true).fetchSemanticsNodes().isNotEmpty() }

    private fun click(t: String) { waitText(t); rule.onAllNodesWithText(t, substring = true)[0].performClick() }

    private fun openEval() {
        waitText("用户名")
        rule.onNodeWithText("用户名").performTextInput("inspector")
        rule.onNodeWithText("密码").performTextInput("inspector123")
        rule.onNode(hasText("登录") and hasClickAction()).performClick()
        rule.waitUntil(15_000) { rule.onAllNodesWithText("健康评估").fetchSemanticsNodes().isNotEmpty() }
        rule.onAllNodesWithText("健康评估")[0].performClick()
        click("洞庭湖南堤健康评估")
        click("批次 #1")
    }

    @Test fun observationIsRefusedWhenRequiredEmptyThenStoredAndListed() {
        openEval()
        click("评定单元（3）")
        click("单元 U01")
        click("R2I03 · 渗漏情况")
        click("提交（DRAFT，待管理端复核）")
        waitText("请填写必填项: seepage_level")
        rule.onNodeWithText("seepage_level *").performTextInput("轻微")
        rule.onNodeWithText("桩号 (m，选填)").performTextInput("120")
        rule.onNodeWithText("B").performClick()
        click("提交（DRAFT，待管理端复核）")
        waitText("R2I03 · 桩号 120.0 · 初评 B")
        val o = backend.db.evalObservations.last()
        assertEquals("R2I03", o.indicatorCode)
        assertEquals(120.0, o.stationM)
        assertEquals("轻微", backend.db.evalComponents[o.id]!!.first { it["key"] == "seepage_level" }["enumVal"])
    }

    @Test fun waterLevelEventAndReadingAreStoredAndListed() {
        openEval()
        click("水位 1")
        rule.onNodeWithText("水位值 (m) *").performTextInput("32.5")
        click("提交（DRAFT）")
        waitText("当前水位 32.5 m")
        assertEquals(32.5, backend.db.evalWaterLevels.last().valueM)

        click("险情 1")
        rule.onNodeWithText("险情类型 *").performTextInput("管涌")
        rule.onNodeWithText("起桩号 (m)").performTextInput("700")
        click("登记（DRAFT）")
        waitText("管涌 · 未处置")
        assertEquals(700.0, backend.db.evalEvents.last().stakeStartM)

        click("测点 2")
        click("P-02")
        rule.onNodeWithText("读数 (m) *").performTextInput("33.1")
        click("提交读数（DRAFT）")
        waitText("33.1 m")
        assertEquals(33.1, backend.db.evalReadings.last().valueM, 0.0)
    }
}
