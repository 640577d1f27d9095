/*
 * Holds the state behind the incident screens (the all, mine and assigned lists, a filtered view,
 * map points, pending contact confirmations, a project list and one detail view) as read-only
 * StateFlows over private mutable ones. Construction loads the all and mine lists and the
 * projects, then forwards the two event bus streams to collector objects that receive this view
 * model. The filtered list comes only from the all-incidents list plus four filter values; each
 * filter setter and each successful load of that list recomputes it. Detail actions share one
 * DetailUiState: each sets a busy flag, calls the API, and then reloads on success or writes an
 * error.
 */
package com.jalvibex.dtbm.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.google.gson.JsonObject
import com.jalvibex.dtbm.constants.IncidentStatusConst
import com.jalvibex.dtbm.model.CallResponse
import com.jalvibex.dtbm.model.Incident
import com.jalvibex.dtbm.model.IncidentMapPoint
import com.jalvibex.dtbm.model.IncidentSuggestion
import com.jalvibex.dtbm.model.InspectorVO
import com.jalvibex.dtbm.model.Project
import com.jalvibex.dtbm.model.StatusChangeRequest
import com.jalvibex.dtbm.model.SuggestionRequest
import com.jalvibex.dtbm.network.ApiService
import com.jalvibex.dtbm.network.CallEventBus
import com.jalvibex.dtbm.network.HttpClient
import com.jalvibex.dtbm.network.IncidentEventBus
import java.io.File
import java.time.LocalDate
import java.time.LocalDateTime
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.asRequestBody
import okhttp3.RequestBody.Companion.toRequestBody

class IncidentViewModel : ViewModel() {

    companion object {
        /**
         * Media type for the optional text field of a handling record.
         */
        private val TEXT = "text/plain".toMediaType()
    }

    /**
     * The API client is taken from the shared HttpClient, not passed in, so every instance uses
     * the same service.
     */
    private val apiService: ApiService = HttpClient.apiService

    // 未完成联系人确认（推送或 30s 轮询刷新）
    private val _pendingCalls = MutableStateFlow<List<CallResponse>>(emptyList())
    /**
     * Filled by loadPendingCalls, which replaces the whole list. A failed fetch leaves the
     * previous list in place.
     */
    val pendingCalls: StateFlow<List<CallResponse>> = _pendingCalls.asStateFlow()

    // 全部异情上报
    private val _allIncidentsState = MutableStateFlow(IncidentsUiState())
    val allIncidentsState: StateFlow<IncidentsUiState> = _allIncidentsState.asStateFlow()

    // 我提交的异情
    private val _myIncidentsState = MutableStateFlow(IncidentsUiState())
    val myIncidentsState: StateFlow<IncidentsUiState> = _myIncidentsState.asStateFlow()

    // 分配给我（被指派人是我）
    private val _assignedState = MutableStateFlow(IncidentsUiState())
    val assignedState: StateFlow<IncidentsUiState> = _assignedState.asStateFlow()

    // 巡检员列表（指派用）
    private val _inspectors = MutableStateFlow<List<InspectorVO>>(emptyList())
    val inspectors: StateFlow<List<InspectorVO>> = _inspectors.asStateFlow()

    // 筛选后的事件列表（状态 + 时间 + 归属）
    private val _filteredIncidents = MutableStateFlow<List<Incident>>(emptyList())
    /**
     * Derived only by updateFilteredIncidents from allIncidentsState. It is never written directly
     * from the network.
     */
    val filteredIncidents: StateFlow<List<Incident>> = _filteredIncidents.asStateFlow()

    // 状态筛选 key：all / 待处理 / 处理中 / 已处理 / 已关闭
    private val _selectedStatus = MutableStateFlow("all")
    val selectedStatus: StateFlow<String> = _selectedStatus.asStateFlow()

    // 时间筛选 key：all / today / 7d / 30d
    private val _timeFilter = MutableStateFlow("all")
    val timeFilter: StateFlow<String> = _timeFilter.asStateFlow()

    // 归属筛选 key：all / none（未绑定项目）/ project（绑定任意项目）
    private val _ownerFilter = MutableStateFlow("all")
    val ownerFilter: StateFlow<String> = _ownerFilter.asStateFlow()

    // 项目多选（空集 = 全部项目；非空 = 仅选定项目下的事件）；ownerFilter=="project" 时生效
    private val _selectedProjectIds = MutableStateFlow<Set<Long>>(emptySet())
    /**
     * Read by matchesOwner only when the owner key is "project". setOwnerFilter empties it for any
     * other key.
     */
    val selectedProjectIds: StateFlow<Set<Long>> = _selectedProjectIds.asStateFlow()

    // 需要在地图上突出显示的事件 id
    private val _focusIncidentId = MutableStateFlow<Long?>(null)
    /**
     * Null means no incident is highlighted on the map.
     */
    val focusIncidentId: StateFlow<Long?> = _focusIncidentId.asStateFlow()

    // 可关联项目列表
    private val _projects = MutableStateFlow<List<Project>>(emptyList())
    val projects: StateFlow<List<Project>> = _projects.asStateFlow()

    // 异情详情（含进度日志）
    private val _detailState = MutableStateFlow(DetailUiState())
    val detailState: StateFlow<DetailUiState> = _detailState.asStateFlow()

    // 地图渲染点
    private val _mapPoints = MutableStateFlow<List<IncidentMapPoint>>(emptyList())
    val mapPoints: StateFlow<List<IncidentMapPoint>> = _mapPoints.asStateFlow()

    /**
     * The list loads and the two subscriptions each run in their own coroutine, so their results
     * arrive in no fixed order.
     */
    init {
        // 页面初始化时自动加载事件列表
        loadAllIncidents()
        loadMyIncidents()
        loadProjectsForReport()

        // 实时事件：任一事件刷新列表，必要时重载详情
        viewModelScope.launch {
            // Collection runs until viewModelScope is cancelled.
            IncidentEventBus.events.collect(IncidentEventCollector(this@IncidentViewModel))
        }

        // 联系人确认事件 —— 待响应卡片实时接收
        viewModelScope.launch {
            CallEventBus.events.collect(CallEventCollector(this@IncidentViewModel))
        }
    }

    /**
     * 加载全部异情上报
     */
    fun loadAllIncidents() {
        // On failure the previous incidents stay in the state and only the error changes, so the
        // filtered list keeps its last content.
        viewModelScope.launch {
            _allIncidentsState.value = _allIncidentsState.value.copy(isLoading = true, error = null)
            try {
                val response = apiService.getIncidents()
                if (response.success && response.data != null) {
                    _allIncidentsState.value = _allIncidentsState.value.copy(
                        isLoading = false,
                        incidents = response.data,
                        error = null
                    )
                    // The filters are re-applied only after a successful load, because the
                    // filtered list is built from the list stored just above.
                    updateFilteredIncidents()
                } else {
                    _allIncidentsState.value = _allIncidentsState.value.copy(
                        isLoading = false,
                        error = response.message
                    )
                }
            } catch (e: Exception) {
                _allIncidentsState.value = _allIncidentsState.value.copy(
                    isLoading = false,
                    error = "加载失败: ${e.message}"
                )
            }
        }
    }

    /** 加载「分配给我」的事件 */
    fun loadAssignedToMe() {
        viewModelScope.launch {
            _assignedState.value = _assignedState.value.copy(isLoading = true, error = null)
            try {
                val response = apiService.getAssignedIncidents()
                if (response.success && response.data != null) {
                    // On success this builds a fresh IncidentsUiState instead of copying, so any
                    // field not set here goes back to its default.
                    _assignedState.value = IncidentsUiState(
                        isLoading = false, incidents = response.data, error = null
                    )
                } else {
                    _assignedState.value = _assignedState.value.copy(
                        isLoading = false, error = response.message
                    )
                }
            } catch (e: Exception) {
                _assignedState.value = _assignedState.value.copy(
                    isLoading = false, error = "加载失败: ${e.message}"
                )
            }
        }
    }

    /** 加载可指派的巡检员列表 */
    fun loadInspectors() {
        viewModelScope.launch {
            try {
                val response = apiService.getInspectors()
                if (response.success && response.data != null) {
                    // Failures leave the previous list as it is and show no error.
                    _inspectors.value = response.data
                }
            } catch (_: Exception) { /* 静默 */ }
        }
    }

    /** 管理员指派事件给某巡检员；成功后刷新列表并回调 */
    fun assign(incidentId: Long, assigneeId: Long?, onResult: (Boolean, String?) -> Unit) {
        viewModelScope.launch {
            try {
                // A null assigneeId is sent as-is in the map body.
                val response = apiService.assignIncident(incidentId, mapOf("assigneeId" to assigneeId))
                if (response.success) {
                    // These reloads each launch their own coroutine, so onResult below runs before
                    // any of them has finished.
                    loadAllIncidents(); loadMyIncidents(); loadAssignedToMe()
                    loadDetail(incidentId)
                    onResult(true, response.message)
                } else {
                    onResult(false, response.message)
                }
            } catch (e: Exception) {
                onResult(false, "指派失败: ${e.message}")
            }
        }
    }

    /**
     * 加载当前用户提交的异情
     */
    fun loadMyIncidents() {
        // Same pattern as loadAllIncidents, but it does not touch the filtered list.
        viewModelScope.launch {
            _myIncidentsState.value = _myIncidentsState.value.copy(isLoading = true, error = null)
            try {
                val response = apiService.getMyIncidents()
                if (response.success && response.data != null) {
                    _myIncidentsState.value = _myIncidentsState.value.copy(
                        isLoading = false,
                        incidents = response.data,
                        error = null
                    )
                } else {
                    _myIncidentsState.value = _myIncidentsState.value.copy(
                        isLoading = false,
                        error = response.message
                    )
                }
            } catch (e: Exception) {
                _myIncidentsState.value = _myIncidentsState.value.copy(
                    isLoading = false,
                    error = "加载失败: ${e.message}"
                )
            }
        }
    }

    /**
     * 加载地图事件点
     */
    fun loadMapPoints() {
        viewModelScope.launch {
            try {
                val response = apiService.getIncidentsForMap()
                if (response.success && response.data != null) {
                    // Errors are swallowed, so a failed load leaves the old points, or an empty
                    // list if none were loaded.
                    _mapPoints.value = response.data
                }
            } catch (_: Exception) { /* 静默失败 */ }
        }
    }

    /**
     * 切换状态筛选
     * @param status 状态 key：all / 待处理 / 处理中 / 已处理 / 已关闭
     */
    fun setStatusFilter(status: String) {
        // The key is stored first because updateFilteredIncidents reads it back from the flow.
        _selectedStatus.value = status
        updateFilteredIncidents()
    }

    /**
     * 切换时间筛选
     * @param window 时间段：all / today / 7d / 30d
     */
    fun setTimeFilter(window: String) {
        _timeFilter.value = window
        updateFilteredIncidents()
    }

    /**
     * 切换归属筛选。logic: all|"none"(未绑定)|"project"(绑定任意/看项目多选)
     */
    fun setOwnerFilter(owner: String) {
        _ownerFilter.value = owner
        // Any key other than "project" drops the project selection, so it cannot narrow results
        // later without being chosen again.
        if (owner != "project") _selectedProjectIds.value = emptySet()
        updateFilteredIncidents()
    }

    /** 项目多选结果（空集=全部项目；非空=限定）；切到 project 归属 */
    fun setSelectedProjectIds(ids: Set<Long>) {
        _selectedProjectIds.value = ids
        // Picking projects always switches ownership to "project". Otherwise matchesOwner would
        // ignore the selection.
        _ownerFilter.value = "project"
        updateFilteredIncidents()
    }

    /** 在地图上突出该事件，地图点为空时先加载 */
    fun focusOnMap(incidentId: Long) {
        _focusIncidentId.value = incidentId
        // Points are fetched only when none are cached. An existing list is not refreshed here.
        if (_mapPoints.value.isEmpty()) loadMapPoints()
    }

    fun clearFocus() { _focusIncidentId.value = null }

    /** 应用三路筛选（状态 + 时间 + 归属） */
    private fun updateFilteredIncidents() {
        // All three keys and the project set are read at call time, so the result matches the
        // latest setter call.
        val s = _selectedStatus.value
        val t = _timeFilter.value
        val o = _ownerFilter.value
        // Example: status "all", time "7d", owner "none" keeps the incidents with no projectId
        // that were discovered in the last seven days, then sorts them.
        _filteredIncidents.value = _allIncidentsState.value.incidents
            .filter { inc ->
                (s == "all" || inc.status == s) &&
                    withinWindow(inc, t) &&
                    matchesOwner(inc, o)
            }
            // 状态优先 → 同状态内时间倒序（新→旧）：待处理→处理中→已处理→已关闭
            .sortedWith(compareBy<Incident> { statusRank(it.status) }
                .thenByDescending { sortTime(it) })
    }

    /**
     * Unknown or null statuses rank 0, so they sort together with pending incidents at the top.
     */
    private fun statusRank(status: String?): Int = when (status) {
        IncidentStatusConst.PENDING -> 0; IncidentStatusConst.PROCESSING -> 1; IncidentStatusConst.PROCESSED -> 2; IncidentStatusConst.CLOSED -> 3; else -> 0
    }

    /**
     * Any owner key other than "none" or "project" matches every incident.
     */
    private fun matchesOwner(inc: Incident, owner: String): Boolean = when (owner) {
        "none" -> inc.projectId == null
        "project" -> inc.projectId != null &&
            (_selectedProjectIds.value.isEmpty() || inc.projectId in _selectedProjectIds.value)
        else -> true
    }

    /**
     * The time sources are tried in the order promulgation, creation, discovery. If none parses,
     * LocalDateTime.MIN is used, which puts the incident last within its status group under the
     * descending sort.
     */
    internal fun sortTime(inc: Incident): LocalDateTime =
        parseTime(inc.promulgationTime ?: inc.createdAt ?: inc.discoveryTime) ?: LocalDateTime.MIN

    /**
     * The time sources are tried in a different order than sortTime: discovery first, then
     * promulgation, then creation.
     */
    private fun withinWindow(inc: Incident, window: String): Boolean {
        if (window == "all") return true
        // An incident with no parseable time passes every window rather than being hidden.
        val t = parseTime(inc.discoveryTime ?: inc.promulgationTime ?: inc.createdAt) ?: return true
        val now = LocalDateTime.now()
        // "today" compares calendar dates only. The 7d and 30d windows are strict: a time exactly
        // seven or thirty days before now is excluded. Unknown window keys pass everything.
        return when (window) {
            "today" -> t.toLocalDate() == now.toLocalDate()
            "7d" -> t.isAfter(now.minusDays(7))
            "30d" -> t.isAfter(now.minusDays(30))
            else -> true
        }
    }

    /**
     * The string is first normalised: a space becomes "T" and everything from the first "." is
     * dropped. For example, "yyyy-MM-dd HH:mm:ss.SSS" becomes "yyyy-MM-ddTHH:mm:ss" and parses as
     * a LocalDateTime.
     */
    private fun parseTime(s: String?): LocalDateTime? {
        if (s == null) return null
        return try {
            LocalDateTime.parse(s.replace(" ", "T").substringBefore("."))
        } catch (e: Exception) {
            // Fallback: the first ten characters are parsed as a date at midnight. Strings shorter
            // than ten characters throw here and give null.
            try { LocalDate.parse(s.substring(0, 10)).atStartOfDay() } catch (_: Exception) { null }
        }
    }

    /** 刷新事件列表与待响应确认 */
    fun refresh() {
        // The three loads run concurrently. Detail and assigned lists are not refreshed.
        loadAllIncidents()
        loadMyIncidents()
        loadPendingCalls()
    }

    // ===== 联系人确认 =====

    /** 拉取未完成的联系人确认清单（全量）；待响应卡片通过 CallEventBus 感知新增/已响应 */
    fun loadPendingCalls() {
        viewModelScope.launch {
            try {
                val r = apiService.getMyPendingCalls()
                // The list is replaced in full, so confirmations missing from the response drop
                // out of the cards.
                if (r.success && r.data != null) _pendingCalls.value = r.data
            } catch (_: Exception) { /* 静默，下次仍可重试 */ }
        }
    }

    /** 每 30 秒轮询一次未完成的联系人确认 */
    fun startCallPolling() {
        // The loop ends only when viewModelScope is cancelled. Each call to this method starts its
        // own independent loop.
        viewModelScope.launch {
            while (true) {
                loadPendingCalls()
                // loadPendingCalls only launches its fetch, so the 30-second delay counts from the
                // launch, not from the response.
                delay(30_000)
            }
        }
    }

    // 响应失败消息
    private val _respondError = MutableStateFlow<String?>(null)
    val respondError: StateFlow<String?> = _respondError.asStateFlow()

    /** 响应一次确认；失败时错误展示，卡片不消失 */
    fun respondCall(callId: Long, note: String? = null) {
        viewModelScope.launch {
            try {
                val body = JsonObject().apply {
                    // A blank or null note gives an empty JSON object body.
                    if (!note.isNullOrBlank()) addProperty("note", note)
                }
                val r = apiService.respondCall(callId, body)
                if (r.success) {
                    // On success nothing is removed locally. The card disappears only when the
                    // reloaded list no longer contains it.
                    loadPendingCalls() // 成功才刷新移除该卡片
                } else {
                    // respondError is only ever set in the shown code, so an earlier message stays
                    // until it is overwritten.
                    _respondError.value = r.message ?: "响应失败"
                }
            } catch (e: Exception) {
                _respondError.value = "响应失败: ${e.message}"
            }
        }
    }

    /** 拉取可关联项目；已有则跳过 */
    fun loadProjectsForReport() {
        // Once a non-empty list is stored, later calls return without a request. An empty result
        // leaves the list empty, so the next call fetches again.
        if (_projects.value.isNotEmpty()) return
        viewModelScope.launch {
            try {
                val r = apiService.getProjects(0, 100)
                // Only the content of the returned page is kept.
                if (r.success && r.data != null) _projects.value = r.data.content
            } catch (_: Exception) { /* 静默，下次再试 */ }
        }
    }

    // ===== 异情详情（进度日志） =====

    /** 打开详情：拉取上报单 + 进度日志 */
    fun loadDetail(incidentId: Long) {
        viewModelScope.launch {
            // Earlier incident and logs stay visible while loading, because only the flags are
            // changed.
            _detailState.value = _detailState.value.copy(isLoading = true, error = null)
            try {
                val detailResp = apiService.getIncident(incidentId)
                // The two requests run one after the other. An exception in either one skips both
                // state updates and the two follow-up loads.
                val logsResp = apiService.getIncidentProcessLogs(incidentId)
                // The success flag is not checked. A null incident keeps the previous one, while
                // null logs become an empty list.
                _detailState.value = _detailState.value.copy(
                    isLoading = false,
                    incident = detailResp.data ?: _detailState.value.incident,
                    logs = logsResp.data ?: emptyList(),
                    error = null
                )
                // These launch separately and merge their own fields into the latest detail state
                // when they finish.
                loadSuggestions(incidentId)
                loadHandlingRecords(incidentId)
            } catch (e: Exception) {
                _detailState.value = _detailState.value.copy(
                    isLoading = false,
                    error = "加载失败: ${e.message}"
                )
            }
        }
    }

    /** 加载处置记录 */
    fun loadHandlingRecords(incidentId: Long) {
        viewModelScope.launch {
            // Copying the current value rather than a saved snapshot keeps fields written
            // meanwhile by loadDetail or loadSuggestions.
            _detailState.value = _detailState.value.copy(isLoadingHandlingRecords = true)
            try {
                val resp = apiService.getIncidentHandlingRecords(incidentId)
                _detailState.value = _detailState.value.copy(
                    handlingRecords = resp.data ?: emptyList(),
                    isLoadingHandlingRecords = false
                )
            } catch (_: Exception) {
                _detailState.value = _detailState.value.copy(isLoadingHandlingRecords = false)
            }
        }
    }

    /** 提交处置记录（文本、照片、录音，全部可选；照片按扩展名区分 PNG / JPEG） */
    fun submitHandlingRecord(
        incidentId: Long,
        content: String?,
        photoFiles: List<File> = emptyList(),
        audioFile: File? = null
    ) {
        viewModelScope.launch {
            _detailState.value = _detailState.value.copy(isSubmittingHandlingRecord = true, error = null)
            try {
                // Trimmed text that is empty becomes no text part at all.
                val contentBody = content?.trim()?.takeIf { it.isNotBlank() }?.toRequestBody(TEXT)
                val photoParts = photoFiles.map { f ->
                    val ext = f.extension.lowercase()
                    // Only a "png" extension, compared case-insensitively, is sent as PNG. For
                    // example, "a.PNG" gives image/png, while "a.webp" or a file with no extension
                    // is labelled image/jpeg.
                    val mime = if (ext == "png") "image/png" else "image/jpeg"
                    // Every photo uses the same form field name "photo", one part per file.
                    MultipartBody.Part.createFormData("photo", f.name, f.asRequestBody(mime.toMediaType()))
                }
                val audioPart = audioFile?.let { f ->
                    MultipartBody.Part.createFormData("audioFile", f.name, f.asRequestBody("audio/mp4".toMediaType()))
                }
                // An empty photo list is sent as null rather than as an empty list.
                val resp = apiService.addIncidentHandlingRecord(incidentId, contentBody, photoParts.takeIf { it.isNotEmpty() }, audioPart)
                if (resp.success) {
                    _detailState.value = _detailState.value.copy(isSubmittingHandlingRecord = false)
                    // Only the handling records are reloaded, not the incident or its logs.
                    loadHandlingRecords(incidentId)
                } else {
                    _detailState.value = _detailState.value.copy(isSubmittingHandlingRecord = false, error = resp.message)
                }
            } catch (e: Exception) {
                _detailState.value = _detailState.value.copy(isSubmittingHandlingRecord = false, error = "提交失败: ${e.message}")
            }
        }
    }

    /** 加载建议列表 */
    fun loadSuggestions(incidentId: Long) {
        viewModelScope.launch {
            _detailState.value = _detailState.value.copy(isLoadingSuggestions = true)
            try {
                val resp = apiService.getIncidentSuggestions(incidentId)
                val list = resp.data ?: emptyList<IncidentSuggestion>()
                _detailState.value = _detailState.value.copy(
                    // 按 id 降序
                    suggestions = list.sortedWith(compareByDescending { it.id ?: 0L }),
                    isLoadingSuggestions = false
                )
            } catch (_: Exception) {
                _detailState.value = _detailState.value.copy(isLoadingSuggestions = false)
            }
        }
    }

    /** 提交建议 */
    fun submitSuggestion(incidentId: Long, content: String) {
        // Blank input returns before any state change, so no busy flag or error is set.
        if (content.isBlank()) return
        viewModelScope.launch {
            _detailState.value = _detailState.value.copy(isSubmittingSuggestion = true, error = null)
            try {
                val resp = apiService.addIncidentSuggestion(
                    incidentId, SuggestionRequest(content.trim())
                )
                if (resp.success) {
                    _detailState.value = _detailState.value.copy(isSubmittingSuggestion = false)
                    loadSuggestions(incidentId)
                } else {
                    _detailState.value = _detailState.value.copy(isSubmittingSuggestion = false, error = resp.message)
                }
            } catch (e: Exception) {
                _detailState.value = _detailState.value.copy(isSubmittingSuggestion = false, error = "提交失败: ${e.message}")
            }
        }
    }

    /** 删除建议 */
    fun deleteSuggestion(incidentId: Long, suggestionId: Long) {
        viewModelScope.launch {
            // No busy flag is used here. Only the error is cleared before the request.
            _detailState.value = _detailState.value.copy(error = null)
            try {
                val resp = apiService.deleteIncidentSuggestion(incidentId, suggestionId)
                if (resp.success) loadSuggestions(incidentId)
                else _detailState.value = _detailState.value.copy(error = resp.message ?: "删除失败")
            } catch (e: Exception) {
                _detailState.value = _detailState.value.copy(error = "删除失败: ${e.message}")
            }
        }
    }

    /** 清空详情数据 */
    fun clearDetail() {
        // Resets every detail field, including busy flags, to the defaults.
        _detailState.value = DetailUiState()
    }

    /**
     * 变更异情状态（待处理→处理中→已处理）。
     * close=true 时调用关闭接口
     */
    fun changeStatus(incidentId: Long, newStatus: String?, note: String?, close: Boolean = false) {
        viewModelScope.launch {
            _detailState.value = _detailState.value.copy(isActing = true, error = null)
            try {
                // A blank note is sent as null. The status is passed unchanged, including null.
                val req = StatusChangeRequest(
                    status = newStatus,
                    note = note?.takeIf { it.isNotBlank() }
                )
                // The close flag selects the endpoint. Both endpoints receive the same request
                // shape.
                val resp = if (close) apiService.closeIncident(incidentId, req)
                           else apiService.changeIncidentStatus(incidentId, req)
                if (resp.success) {
                    // loadDetail launches separately, so isActing is cleared below before the
                    // reload finishes. The incident lists are not reloaded here.
                    loadDetail(incidentId)
                    _detailState.value = _detailState.value.copy(isActing = false)
                } else {
                    _detailState.value = _detailState.value.copy(isActing = false, error = resp.message)
                }
            } catch (e: Exception) {
                _detailState.value = _detailState.value.copy(isActing = false, error = "操作失败: ${e.message}")
            }
        }
    }

    /** 重新开启事件 */
    fun reopenIncident(incidentId: Long, note: String?) {
        viewModelScope.launch {
            _detailState.value = _detailState.value.copy(isActing = true, error = null)
            try {
                val req = StatusChangeRequest(
                    status = null,
                    note = note?.takeIf { it.isNotBlank() }
                )
                val resp = apiService.reopenIncident(incidentId, req)
                if (resp.success) {
                    loadDetail(incidentId)
                    // Unlike changeStatus, reopening also reloads the all-incidents list, which
                    // recomputes the filtered list when it succeeds.
                    loadAllIncidents()
                    _detailState.value = _detailState.value.copy(isActing = false)
                } else {
                    _detailState.value = _detailState.value.copy(isActing = false, error = resp.message)
                }
            } catch (e: Exception) {
                _detailState.value = _detailState.value.copy(isActing = false, error = "操作失败: ${e.message}")
            }
        }
    }

    /** 仅追加一条进度日志（不变状态） */
    fun addNote(incidentId: Long, note: String) {
        if (note.isBlank()) return
        viewModelScope.launch {
            _detailState.value = _detailState.value.copy(isActing = true, error = null)
            try {
                // The note is sent untrimmed. The blank check above is the only validation.
                val req = StatusChangeRequest(note = note)
                val resp = apiService.addIncidentProcessLog(incidentId, req)
                if (resp.success) {
                    loadDetail(incidentId)
                    _detailState.value = _detailState.value.copy(isActing = false)
                } else {
                    _detailState.value = _detailState.value.copy(isActing = false, error = resp.message)
                }
            } catch (e: Exception) {
                _detailState.value = _detailState.value.copy(isActing = false, error = "操作失败: ${e.message}")
            }
        }
    }
}
