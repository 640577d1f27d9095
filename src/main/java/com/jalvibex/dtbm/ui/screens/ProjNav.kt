/*
 * Models each project screen as one case of a sealed class, carrying the project, task and
 * incident that screen shows, so a when over ProjNav can cover every case.
 */
package com.jalvibex.dtbm.ui.screens

import com.jalvibex.dtbm.model.Incident
import com.jalvibex.dtbm.model.Project
import com.jalvibex.dtbm.model.Task

// ── 导航栈 ────────────────────────────────────────────────────────────────────
sealed class ProjNav {
    /**
     * A single object with no data, so every Projects value is the same instance.
     */
    object Projects : ProjNav()

    // ── 按项目下辖事件列表
    data class ProjectIncidents(val project: Project) : ProjNav()

    data class Incidents(val project: Project, val task: Task) : ProjNav()       // from task
    /**
     * Task is nullable here, so this and the next three screens can be built with or without a
     * task.
     */
    data class IncidentDetail(val project: Project, val task: Task?, val incident: Incident) : ProjNav()
    data class IncidentMap(val project: Project, val task: Task?, val incident: Incident) : ProjNav()
    /**
     * Data classes compare by value, so two entries for equal projects are equal.
     */
    data class Tasks(val project: Project) : ProjNav()

    // ── 事件处置
    data class IncidentHandling(val project: Project, val task: Task?, val incident: Incident) : ProjNav()   // 事件处置详情

    // ── 处置建议查阅
    data class IncidentSuggestion(val project: Project, val task: Task?, val incident: Incident) : ProjNav()  // 处置建议
}
