/*
 * Drives a step-by-step field data-entry flow. A single immutable EvalUiState, published through a
 * StateFlow, holds the current Step, the selections made so far, the lists loaded for them and the
 * form being filled in. Each select method first switches state at once, then launches a coroutine
 * that fetches the next level through api and copies the result in, so each level relies on the
 * selection made before it. Submit methods build a request body from the current state, post it
 * and, on success, call the matching select method again to reload the parent level. back() walks
 * the steps in reverse and clears the selection of the level being left.
 */
package com.jalvibex.dtbm.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.jalvibex.dtbm.model.EvalComponentValue
import com.jalvibex.dtbm.model.EvalEvent
import com.jalvibex.dtbm.model.EvalEventBody
import com.jalvibex.dtbm.model.EvalIndicatorDef
import com.jalvibex.dtbm.model.EvalInstrument
import com.jalvibex.dtbm.model.EvalObservation
import com.jalvibex.dtbm.model.EvalObservationBody
import com.jalvibex.dtbm.model.EvalReading
import com.jalvibex.dtbm.model.EvalReadingBody
import com.jalvibex.dtbm.model.EvalRun
import com.jalvibex.dtbm.model.EvalSegment
import com.jalvibex.dtbm.model.EvalUnit
import com.jalvibex.dtbm.model.EvalWaterLevel
import com.jalvibex.dtbm.model.EvalWaterLevelBody
import com.jalvibex.dtbm.model.Project
import com.jalvibex.dtbm.network.HttpClient
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.asRequestBody
import java.io.File
import java.time.LocalDateTime
import java.time.format.DateTimeFormatter
import java.util.UUID

/**
 * 公路技术状况评定 · 现场录入 ViewModel。
 *
 * 流转：选项目 → 选本次评定 → 选评定单元 → 选指标录入（分项值、桩号、初评、照片）；
 *  另：水位上报、险情登记、测点读数录入。
 */
class EvalViewModel : ViewModel() {

    /**
     * All requests go through this single service instance, taken once when the ViewModel is
     * created.
     */
    private val api = HttpClient.apiService

    /**
     * PROJECT → RUN → UNIT → INDICATOR is the main path. WATER, EVENT and READING are side pages
     * opened from RUN, and back() returns each of them to RUN.
     */
    enum class Step { PROJECT, RUN, UNIT, INDICATOR, WATER, EVENT, READING }

    /**
     * Every change produces a new copy through update, so collectors of state always receive a
     * fresh value. Network methods set loading to true and clear error before each request, then
     * reset loading together with either the data or an error message.
     */
    data class EvalUiState(
        val step: Step = Step.PROJECT,
        val loading: Boolean = false,
        val error: String? = null,
        val toast: String? = null,
        val projects: List<Project> = emptyList(),
        val selectedProject: Project? = null,
        val runs: List<EvalRun> = emptyList(),
        val selectedRun: EvalRun? = null,
        val segments: List<EvalSegment> = emptyList(),
        val units: List<EvalUnit> = emptyList(),
        val selectedUnit: EvalUnit? = null,
        val dict: List<EvalIndicatorDef> = emptyList(),
        val selectedIndicator: EvalIndicatorDef? = null,
        /** 当前单元已上报的指标记录。 */
        val observations: List<EvalObservation> = emptyList(),
        val waterLevels: List<EvalWaterLevel> = emptyList(),
        val events: List<EvalEvent> = emptyList(),
        val instruments: List<EvalInstrument> = emptyList(),
        val selectedInstrument: EvalInstrument? = null,
        val readings: List<EvalReading> = emptyList(),
        /** 正在填写的表单值：componentKey → text（NUM/ENUM 存字符串，BOOL 存 "true"/"false"）。 */
        val formValues: Map<String, String> = emptyMap(),
        val formStationM: String = "",
        val formPreliminary: String? = null,
        val photoUrls: List<String> = emptyList(),
        val photoFiles: List<File> = emptyList(),
        val observationId: String = "",
    ) {
        /** 现场已上报的指标码。 */
        val submittedCodes: Set<String> get() = observations.map { it.indicatorCode }.toSet()
        /** 管理端已复核（VERIFIED）的指标码。 */
        val reviewedCodes: Set<String> get() = observations.filter { it.reviewStatus == "VERIFIED" }.map { it.indicatorCode }.toSet()
        /** 可采集的指标（权重大于 0 且含分项）。 */
        val collectableIndicators get() = dict.filter { it.weightPct > 0.0 && !it.components.isNullOrEmpty() }
    }

    /**
     * Only this class writes _state. Callers observe the read-only state and change it only
     * through the public methods.
     */
    private val _state = MutableStateFlow(EvalUiState())
    val state: StateFlow<EvalUiState> = _state.asStateFlow()

    /**
     * transform receives the value current at call time, so an update made after a suspending
     * request resumes builds on any changes that happened during the wait.
     */
    private fun update(transform: (EvalUiState) -> EvalUiState) { _state.value = transform(_state.value) }

    fun loadProjects() {
        viewModelScope.launch {
            update { it.copy(loading = true, error = null) }
            try {
                // Requests page 0 with size 200, so at most the first 200 projects reach the list,
                // taken from the page's content.
                val r = api.getProjects(0, 200)
                if (r.success && r.data != null) update { it.copy(loading = false, projects = r.data.content) }
                else update { it.copy(loading = false, error = r.message) }
            } catch (e: Exception) { update { it.copy(loading = false, error = "加载失败: ${e.message}") } }
        }
    }

    fun selectProject(p: Project) {
        // Clears runs and units from a previously chosen project at once, so they are not shown
        // while the new lists load.
        update { it.copy(selectedProject = p, step = Step.RUN, runs = emptyList(), units = emptyList()) }
        viewModelScope.launch {
            update { it.copy(loading = true, error = null) }
            try {
                // The run and segment requests run one after the other. Only the run response
                // decides success; a failed segment response leaves segments empty.
                val runResp = api.getEvalRuns(p.id)
                // The segments stored here are what selectRun later searches to find the
                // instruments for a run.
                val segResp = api.getEvalSegments(p.id)
                if (runResp.success && runResp.data != null) {
                    update { it.copy(
                        loading = false,
                        runs = runResp.data,
                        segments = segResp.data ?: emptyList(),
                    ) }
                } else update { it.copy(loading = false, error = runResp.message) }
            } catch (e: Exception) { update { it.copy(loading = false, error = "加载失败: ${e.message}") } }
        }
    }

    fun selectRun(r: EvalRun) {
        // The step stays RUN, and this page shows the units once they arrive. All run-specific
        // lists are emptied first so values from the previous run never mix in.
        update { it.copy(step = Step.RUN, selectedRun = r, units = emptyList(), dict = emptyList(),
            observations = emptyList(), waterLevels = emptyList(), events = emptyList(), instruments = emptyList()) }
        viewModelScope.launch {
            update { it.copy(loading = true, error = null) }
            try {
                val unitResp = api.getEvalUnits(r.id)
                // The dictionary version comes from the run's versions map under "dict". When that
                // key is absent, it falls back to "DICT_1_0".
                val dictResp = api.getEvalDict(r.versions["dict"] ?: "DICT_1_0")
                val wlResp = api.getEvalWaterLevels(r.id)
                val evResp = api.getEvalEvents(r.projectId)
                // 读数仪器按评定段关联
                val seg = state.value.segments.firstOrNull { it.id == r.segmentId }
                val instResp = if (seg != null) api.getEvalInstruments(seg.id) else null
                // Only the unit response decides success. The other four lists fall back to empty
                // when their data is null.
                if (unitResp.success && unitResp.data != null) {
                    update { it.copy(
                        loading = false,
                        units = unitResp.data,
                        dict = dictResp.data ?: emptyList(),
                        waterLevels = wlResp.data ?: emptyList(),
                        events = evResp.data ?: emptyList(),
                        instruments = instResp?.data ?: emptyList(),
                    ) }
                } else update { it.copy(loading = false, error = unitResp.message) }
            } catch (e: Exception) { update { it.copy(loading = false, error = "加载失败: ${e.message}") } }
        }
    }

    /**
     * Leaves any open unit and shows the unit list of the current run.
     */
    fun goUnits() { update { it.copy(step = Step.UNIT, selectedUnit = null, observations = emptyList()) } }

    fun selectUnit(u: EvalUnit) {
        // The step stays UNIT. A non-null selectedUnit marks the single-unit view, which back()
        // checks.
        update { it.copy(step = Step.UNIT, selectedUnit = u) }
        viewModelScope.launch {
            update { it.copy(loading = true, error = null) }
            try {
                // The loaded observations feed submittedCodes, reviewedCodes and the prefill in
                // openIndicator.
                val r = api.getEvalObservations(u.id)
                if (r.success && r.data != null) update { it.copy(loading = false, observations = r.data) }
                else update { it.copy(loading = false, error = r.message) }
            } catch (e: Exception) { update { it.copy(loading = false, error = "加载失败: ${e.message}") } }
        }
    }

    fun openIndicator(def: EvalIndicatorDef) {
        // 该指标已有记录时预填之前填的值，改完重新提交
        val prev = _state.value.observations.firstOrNull { it.indicatorCode == def.indicatorCode }
        // Reuses prev.observationCode so a resubmission targets the same record; with no earlier
        // record, a new UUID is used. Each component becomes text from the first non-null of num,
        // enumVal or bool. For example, num 3.5 gives "3.5", bool true gives "true" and all-null
        // gives "". Pending photo files from a previous form are dropped.
        update { it.copy(step = Step.INDICATOR, selectedIndicator = def,
            formValues = prev?.components.orEmpty().associate { c -> c.key to (c.num ?: c.enumVal ?: c.bool ?: "").toString() },
            formStationM = prev?.stationM?.toString() ?: "",
            formPreliminary = prev?.fieldPreliminaryGrade,
            photoUrls = prev?.photos ?: emptyList(),
            photoFiles = emptyList(),
            observationId = prev?.observationCode ?: UUID.randomUUID().toString()) }
    }

    fun setFormValue(key: String, value: String) {
        // Map addition replaces any earlier value stored under the same key.
        update { it.copy(formValues = it.formValues + (key to value)) }
    }

    fun setFormStationM(v: String) = update { it.copy(formStationM = v) }
    fun setFormPreliminary(v: String?) = update { it.copy(formPreliminary = v) }

    /** 重新填写一条新记录：清空表单并生成新的记录编号。 */
    fun newRecord() = update {
        // Keeps step and selectedIndicator, so the same indicator is filled in again as a separate
        // record.
        it.copy(formValues = emptyMap(), formStationM = "", formPreliminary = null,
            photoUrls = emptyList(), photoFiles = emptyList(),
            observationId = UUID.randomUUID().toString())
    }

    /**
     * Files are only collected here. They are uploaded in submitObservation, and their local
     * copies are deleted only after a successful submit.
     */
    fun addPhotoFile(file: File) = update { it.copy(photoFiles = it.photoFiles + file) }
    /** 移除本次新拍的待传照片（与已上传照片 URL 区分）。 */
    fun removePendingPhoto(file: File) = update { it.copy(photoFiles = it.photoFiles - file) }
    /** 移除已上传照片（仅本条记录）。 */
    fun removePhotoUrl(url: String) = update { it.copy(photoUrls = it.photoUrls - url) }

    fun submitObservation() {
        // s is a snapshot taken before the coroutine starts, so edits made while photos are
        // uploading are not included in this submission.
        val s = state.value
        val ind = s.selectedIndicator ?: return
        val unit = s.selectedUnit ?: return
        val comps = ind.components ?: emptyList()

        // 前端校验：必填项缺失提示
        val missing = comps.filter { c -> c.required && c.type != "BOOL" && s.formValues[c.key].isNullOrBlank() }
        if (missing.isNotEmpty()) {
            update { it.copy(toast = "请填写必填项: ${missing.joinToString { it.key }}") }
            return
        }
        // 数值类型校验
        for (c in comps) {
            val v = s.formValues[c.key]?.trim()
            if (!v.isNullOrBlank() && c.type == "NUM" && v.toDoubleOrNull() == null) {
                update { it.copy(toast = "「${c.key}」不是合法数字") }
                return
            }
        }
        val compValues = comps.mapNotNull { c ->
            val raw = s.formValues[c.key]?.trim()
            // Blank non-BOOL values are left out of the body. A blank BOOL still produces bool
            // false, since only the exact text "true" maps to true.
            if (raw.isNullOrBlank() && c.type != "BOOL") return@mapNotNull null
            // Any type other than NUM, ENUM or BOOL is dropped. The !! on NUM is reached only
            // after the blank and number checks above have passed.
            when (c.type) {
                "NUM" -> EvalComponentValue(key = c.key, num = raw!!.toDouble())
                "ENUM" -> EvalComponentValue(key = c.key, enumVal = raw)
                "BOOL" -> EvalComponentValue(key = c.key, bool = raw == "true")
                else -> null
            }
        }
        viewModelScope.launch {
            update { it.copy(loading = true, error = null) }
            try {
                // 待传照片 → 逐张上传取路径
                val uploaded = mutableListOf<String>()
                // Photos upload one at a time. The server path is read from the "path" entry of
                // the response map. The first failure stops the whole submission, so paths already
                // uploaded are not sent.
                for (f in s.photoFiles) {
                    val part = MultipartBody.Part.createFormData("photo", f.name,
                        f.asRequestBody("image/jpeg".toMediaType()))
                    val up = api.uploadEvalPhoto(part)
                    val path = (up.data as? Map<*, *>)?.get("path") as? String
                    if (up.success && path != null) uploaded += path
                    else { update { it.copy(loading = false, error = "照片上传失败：${up.message}") }; return@launch }
                }
                // A blank or non-numeric station becomes null. photoRefs joins the kept earlier
                // URLs with the new paths. readAt is local time without a zone, in
                // yyyy-MM-ddTHH:mm:ss form.
                val body = EvalObservationBody(unitId = unit.id, indicatorCode = ind.indicatorCode,
                    stationM = s.formStationM.trim().toDoubleOrNull(),
                    fieldPreliminaryGrade = s.formPreliminary,
                    components = compValues,
                    observationId = s.observationId,
                    photoRefs = s.photoUrls + uploaded,
                    readAt = LocalDateTime.now().format(DateTimeFormatter.ISO_LOCAL_DATE_TIME))
                val r = api.submitEvalObservation(body)
                if (r.success) {
                    // 提交成功后清理本地临时照片文件
                    s.photoFiles.forEach { it.delete() }
                    update { it.copy(loading = false, step = Step.UNIT, toast = "已提交（待管理端复核）",
                        selectedIndicator = null) }
                    // Reloads the unit's observations so submittedCodes includes the record just
                    // sent.
                    selectUnit(unit)
                } else update { it.copy(loading = false, error = r.message) }
            } catch (e: Exception) { update { it.copy(loading = false, error = "提交失败: ${e.message}") } }
        }
    }

    fun openWater() { update { it.copy(step = Step.WATER) } }
    fun submitWaterLevel(kind: String, valueM: Double, riverWaterTempC: Double?, leadTimeH: Double?) {
        // A water level belongs to the selected run. Without a run, the call does nothing.
        val run = state.value.selectedRun ?: return
        val body = EvalWaterLevelBody(run.id, kind, valueM, riverWaterTempC, leadTimeH)
        viewModelScope.launch {
            update { it.copy(loading = true, error = null) }
            try {
                val r = api.submitEvalWaterLevel(body)
                // selectRun reloads every run-level list, including waterLevels, so the new entry
                // appears.
                if (r.success) { update { it.copy(loading = false, step = Step.RUN, toast = "水位已提交（$kind ${valueM}m）") }; selectRun(run) }
                else update { it.copy(loading = false, error = r.message) }
            } catch (e: Exception) { update { it.copy(loading = false, error = "提交失败: ${e.message}") } }
        }
    }

    fun openEvent() { update { it.copy(step = Step.EVENT) } }
    fun submitEvent(eventType: String, isMajor: Boolean, handled: Boolean, occurredAt: String,
                    stakeStart: Double?, stakeEnd: Double?) {
        // An event belongs to the project, not to the run, which is why the body carries
        // project.id.
        val project = state.value.selectedProject ?: return
        // handled maps to "HANDLED" or "UNHANDLED", and source is always "MANUAL" for entries made
        // here.
        val body = EvalEventBody(projectId = project.id, eventType = eventType,
            isMajor = isMajor,
            handledState = if (handled) "HANDLED" else "UNHANDLED",
            occurredAt = occurredAt, source = "MANUAL",
            stakeStartM = stakeStart, stakeEndM = stakeEnd)
        viewModelScope.launch {
            update { it.copy(loading = true, error = null) }
            try {
                val r = api.submitEvalEvent(body)
                if (r.success) {
                    update { it.copy(loading = false, step = Step.RUN, toast = "险情已登记") }
                    // Reloading the run also refetches the project's events.
                    state.value.selectedRun?.let { selectRun(it) }
                } else update { it.copy(loading = false, error = r.message) }
            } catch (e: Exception) { update { it.copy(loading = false, error = "提交失败: ${e.message}") } }
        }
    }

    /** 进入测点读数页。 */
    fun openReadings() {
        // Clears any instrument left from an earlier visit, so the page opens on the instrument
        // list.
        update { it.copy(step = Step.READING, selectedInstrument = null, readings = emptyList()) }
    }

    /** 选定测点并拉取该测点历史读数。 */
    fun selectInstrument(i: EvalInstrument) {
        // Unlike the other loads, this one does not touch loading or error. A failed request
        // leaves readings empty.
        update { it.copy(selectedInstrument = i, readings = emptyList()) }
        viewModelScope.launch {
            try {
                val r = api.getEvalReadings(i.id)
                if (r.success && r.data != null) update {
                    // Newest readings come first, ordered by readAt descending.
                    it.copy(readings = r.data.sortedByDescending { x -> x.readAt })
                }
            } catch (_: Exception) { /* 读数加载失败不阻断录入 */ }
        }
    }

    fun submitReading(valueM: Double, readAt: String, indicatorCode: String?) {
        // A reading needs a selected instrument. Without one, the call does nothing.
        val inst = state.value.selectedInstrument ?: return
        val body = EvalReadingBody(instrumentId = inst.id, valueM = valueM, readAt = readAt,
            indicatorCode = indicatorCode)
        viewModelScope.launch {
            update { it.copy(loading = true, error = null) }
            try {
                val r = api.submitEvalReading(body)
                if (r.success) {
                    update { it.copy(loading = false, toast = "读数已提交") }
                    // Refetches the instrument's history so the new reading shows at the top.
                    selectInstrument(inst)
                } else update { it.copy(loading = false, error = r.message) }
            } catch (e: Exception) { update { it.copy(loading = false, error = "提交失败: ${e.message}") } }
        }
    }

    /** 返回上一层；已在首层则保持不变。 */
    fun back() {
        // The branch is chosen from s, the state before this call; the copy is applied to the
        // current value.
        val s = _state.value
        update { when (s.step) {
            Step.PROJECT -> it
            Step.RUN -> it.copy(step = Step.PROJECT, selectedRun = null, units = emptyList())
            // Inside UNIT, the first back() only leaves the open unit. A second back(), with no
            // unit selected, returns to RUN.
            Step.UNIT -> if (s.selectedUnit != null) it.copy(selectedUnit = null, observations = emptyList())
                         else it.copy(step = Step.RUN, selectedUnit = null, observations = emptyList())
            // Form values stay in state, but the next openIndicator overwrites them.
            Step.INDICATOR -> it.copy(step = Step.UNIT, selectedIndicator = null)
            Step.WATER, Step.EVENT, Step.READING -> it.copy(step = Step.RUN)
        } }
    }
}
