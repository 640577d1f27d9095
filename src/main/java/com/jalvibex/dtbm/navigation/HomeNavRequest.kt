/*
 * Carries one-shot navigation requests from anywhere in the app to the main screen as observable
 * state. Each open call sets an optional filter or sub-tab first, then the target tab. Observers
 * read these values and must clear each one with its consume call.
 */
package com.jalvibex.dtbm.navigation

import com.jalvibex.dtbm.MainDestinations
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/** 请求主框架切换 Tab 或带子页签跳转 */
object HomeNavRequest {
    private val _destination = MutableStateFlow<MainDestinations?>(null)
    val destination: StateFlow<MainDestinations?> = _destination.asStateFlow()

    private val _incidentStatusFilter = MutableStateFlow<String?>(null)
    val incidentStatusFilter: StateFlow<String?> = _incidentStatusFilter.asStateFlow()

    private val _projectSubTab = MutableStateFlow<Int?>(null)
    val projectSubTab: StateFlow<Int?> = _projectSubTab.asStateFlow()

    private val _incidentSubTab = MutableStateFlow<Int?>(null)
    val incidentSubTab: StateFlow<Int?> = _incidentSubTab.asStateFlow()

    /**
     * The filter is written before the destination, so a collector that reacts to the tab change
     * already sees it.
     */
    fun openIncidentList(status: String) {
        _incidentStatusFilter.value = status
        _destination.value = MainDestinations.INCIDENT
    }

    fun openIncidentDiagnosis() {
        _incidentSubTab.value = 2
        _destination.value = MainDestinations.INCIDENT
    }

    fun openProjectList() {
        _projectSubTab.value = 0
        _destination.value = MainDestinations.PROJECT
    }

    fun openTaskList() {
        _projectSubTab.value = 1
        _destination.value = MainDestinations.PROJECT
    }

    /**
     * A StateFlow keeps its value and skips equal ones, so unless it is cleared, a repeated
     * request for the same tab never reaches observers again.
     */
    fun consumeDestination() {
        _destination.value = null
    }

    fun consumeIncidentStatusFilter() {
        _incidentStatusFilter.value = null
    }

    fun consumeIncidentSubTab() {
        _incidentSubTab.value = null
    }

    fun consumeProjectSubTab() {
        _projectSubTab.value = null
    }
}
