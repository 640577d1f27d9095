/*
 * Builds the home screen's statistics from the incident list, a project page and the task list,
 * and exposes them as one immutable snapshot through a state flow. Loading starts on construction
 * and again on each call to load. Incidents are fetched with retries first, then the two optional
 * counts. The snapshot is then replaced in a single assignment, with counts aggregated on the
 * client from one large page.
 */
package com.jalvibex.dtbm.viewmodel

import android.util.Log

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.jalvibex.dtbm.constants.IncidentStatusConst
import com.jalvibex.dtbm.model.Incident
import com.jalvibex.dtbm.network.HttpClient

import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

/**
 * 首页统计数据 ViewModel。
 *
 * 加载策略（[load]）：
 *   - "疑似险情记录"是主数据源，失败带重试（共 3 次，每次失败后按 600ms、1200ms、1800ms 退避）；
 *     最终仍失败才走 error 全屏错误分支。
 *   - 项目/任务列表是可选附加数据，失败静默降级（记 0），不阻塞主数据。
 *
 * 字段说明（对应后端返回的 incident 记录）：
 *   - status: 待处理 / 处理中 / 已处理 / 已关闭
 *   - handlingSuggestion: 处理建议，非空表示已研判
 */
class HomeViewModel : ViewModel() {

    private val api = HttpClient.apiService

    /**
     * 首页统计指标数据类。
     * loading: 首次加载或刷新中；error: 非空时 UI 显示全屏错误
     * recent: 最新 5 条疑似险情记录，按 id 倒序
     */
    data class HomeStats(
        val loading: Boolean = true,
        val error: String? = null,
        val pending: Int = 0,
        val processing: Int = 0,
        val processed: Int = 0,
        val closed: Int = 0,
        val totalIncidents: Int = 0,
        val projectCount: Int = 0,
        val taskCount: Int = 0,
        val decisionCount: Int = 0,
        val recent: List<Incident> = emptyList()
    )

    private val _stats = MutableStateFlow(HomeStats())
    val stats: StateFlow<HomeStats> = _stats.asStateFlow()

    /**
     * Because loading starts here, the first snapshot the UI observes already has loading true
     * from the HomeStats defaults.
     */
    init { load() }

    /**
     * 查询疑似险情记录列表（带重试）。成功返回列表；最终失败返回 null。
     */
    private suspend fun fetchIncidents(): List<Incident>? {
        var lastErr: Exception? = null
        // The delay also runs after the third thrown attempt, so giving up includes 3.6 s of
        // waiting in total (600 + 1200 + 1800).
        repeat(3) { attempt ->
            try {
                // size=999 取尽量多的记录用于前端聚合统计
                val resp = api.getIncidents(page = 0, size = 999)
                // A successful response with null data becomes an empty list, so load shows zero
                // counts and no error.
                if (resp.success) return resp.data ?: emptyList()
                return null  // 业务失败不重试
            } catch (e: Exception) {
                lastErr = e
                delay(600L * (attempt + 1))  // 600ms → 1200ms → 1800ms 退避
            }
        }
        Log.w("HomeViewModel", "getIncidents failed after retries", lastErr)
        return null
    }

    /**
     * 加载首页全部统计数据。
     *
     * 流程：
     *   1. fetchIncidents 带重试（最多 3 次）；失败则 error = "疑似险情统计加载失败"
     *   2. 项目/任务数静默降级（失败记 0，不阻塞）
     *   3. 按 status 字段前端聚合计数；decisionCount = handlingSuggestion 非空
     *   4. recent 取 id 倒序前 5 条
     */
    fun load() {
        // Each call starts its own coroutine and none cancels an earlier one, so when calls
        // overlap, the last one to finish sets the state.
        viewModelScope.launch {
            _stats.value = _stats.value.copy(loading = true, error = null)

            // 主数据：疑似险情记录（带重试）。失败时 incidents=null，走 error 分支。
            val incidents = fetchIncidents()
            // 附加数据：失败静默降级，记 0。
            val projects = try {
                // Counts only the items in the returned page's content, so at most 999 projects
                // are ever shown.
                api.getProjects(page = 0, size = 999).takeIf { it.success }
                    ?.data?.content?.size ?: 0
            } catch (e: Exception) {
                0
            }
            val tasks = try {
                api.getAllTasks().takeIf { it.success }?.data?.size ?: 0
            } catch (e: Exception) {
                0
            }

            // 主数据拿不到 → 全屏错误提示，附加数据仍展示。
            if (incidents == null) {
                // Copying the current value keeps the previous load's incident counts and recent
                // list in the state alongside the error.
                _stats.value = _stats.value.copy(
                    loading = false,
                    error = "疑似险情统计加载失败，点击刷新重试",
                    projectCount = projects, taskCount = tasks
                )
                return@launch
            }

            // 整体拉取后按 status 字段在前端聚合计数。
            val pending = incidents.count { it.status == IncidentStatusConst.PENDING }
            val processing = incidents.count { it.status == IncidentStatusConst.PROCESSING }
            val processed = incidents.count { it.status == IncidentStatusConst.PROCESSED }
            val closed = incidents.count { it.status == IncidentStatusConst.CLOSED }
            // decisionCount = 已研判的疑似点数（handlingSuggestion 非空）
            val decisionCount = incidents.count { !it.handlingSuggestion.isNullOrBlank() }

            // Incidents whose status matches none of the four constants count only toward
            // totalIncidents; for example, 10 records with one unknown status give a total of 10
            // while the four counts sum to 9. Recent ordering turns ids 3, 9, 7 into 9, 7, 3.
            _stats.value = HomeStats(
                loading = false, error = null,
                pending = pending, processing = processing, processed = processed,
                closed = closed,
                totalIncidents = incidents.size,
                projectCount = projects, taskCount = tasks,
                decisionCount = decisionCount,
                recent = incidents.sortedByDescending { it.id }.take(5)
            )
        }
    }
}
