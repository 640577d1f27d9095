/*
 * Walks the health evaluation tab as the inspector user. openRun logs in, selects the tab and
 * opens a fixed evaluation and batch. Each test then fills a form, submits it and checks the new
 * record both on screen and in the matching list in backend.db. A submit with a required field
 * left empty must add nothing, and reopening a saved indicator must show the values it stored.
 */
package com.jalvibex.dtbm

import androidx.compose.ui.test.assert
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isSelectable
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h1400dp")
class EvalTabTest : BackendTest() {
    @get:Rule val app = appRule()
    private val c get() = app.compose

    private fun openRun() {
        c.login("inspector")
        // The tab itself: once 首页's lists load, their rows contain the text too
        c.onNode(hasText("健康评估") and isSelectable()).performClick()
        c.clickText("洞庭湖南堤健康评估")
        c.clickText("批次 #1")
    }

    @Test fun observationIsRefusedWhenRequiredEmptyThenStoredAndListed() {
        openRun()
        // The count is taken first so the refused submit can be shown to add no record.
        val before = backend.db.evalObservations.size
        c.clickText("评定单元（3）")
        c.clickText("单元 U01")
        c.clickText("R2I03 · 渗漏情况")
        c.clickText("提交（DRAFT，待管理端复核）")
        // The error names the empty required component by its key.
        c.waitText("请填写必填项: seepage_level")
        assertEquals(before, backend.db.evalObservations.size)
        // A required field's label is the component key followed by " *".
        c.onNodeWithText("seepage_level *").performTextInput("轻微")
        c.onNodeWithText("桩号 (m，选填)").performTextInput("120")
        c.onNodeWithText("B").performClick()
        c.clickText("提交（DRAFT，待管理端复核）")
        // The list line joins the indicator code, the station (the text 120 parsed to 120.0) and
        // the chosen grade B.
        c.waitText("R2I03 · 桩号 120.0 · 初评 B")
        val o = backend.db.evalObservations.last()
        assertEquals("R2I03", o.indicatorCode)
        assertEquals(120.0, o.stationM)
        // components!! requires the saved record to carry components. The seepage_level value is
        // stored in enumVal.
        assertEquals("轻微", o.components!!.first { it.key == "seepage_level" }.enumVal)
        // Reopening the indicator prefills the record's values
        c.clickText("R2I03 · 渗漏情况")
        c.onNodeWithText("seepage_level *").assert(hasText("轻微"))
    }

    @Test fun waterLevelEventAndReadingAreStoredAndListed() {
        openRun()
        c.clickText("水位 1")
        c.onNodeWithText("水位值 (m) *").performTextInput("32.5")
        c.clickText("提交（DRAFT）")
        c.waitText("当前水位 32.5 m")
        // The typed text 32.5 reaches the backend as the double 32.5.
        assertEquals(32.5, backend.db.evalWaterLevels.last().valueM)

        c.clickText("险情 1")
        c.onNodeWithText("险情类型 *").performTextInput("管涌")
        c.onNodeWithText("起桩号 (m)").performTextInput("700")
        c.clickText("登记（DRAFT）")
        // A newly registered event is listed with its type and the status 未处置.
        c.waitText("管涌 · 未处置")
        // The 起桩号 text 700 is stored as stakeStartM 700.0.
        assertEquals(700.0, backend.db.evalEvents.last().stakeStartM)

        c.clickText("测点 2")
        // P-01's readings share ids with the instruments in the same list
        c.clickText("P-01")
        // P-01 already has two stored readings, and they are listed before the new one is added.
        c.waitText("历史读数（2）")
        c.onNodeWithText("读数 (m) *").performTextInput("33.1")
        c.clickText("提交读数（DRAFT）")
        c.waitText("33.1 m")
        // A delta of 0.0 requires exactly the double parsed from "33.1".
        assertEquals(33.1, backend.db.evalReadings.last().valueM, 0.0)
        // The new reading must be filed under instrument id 1.
        assertEquals(1L, backend.db.evalReadings.last().instrumentId)
    }
}
