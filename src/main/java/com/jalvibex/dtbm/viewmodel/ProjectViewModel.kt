/*
 * Loads projects and tasks into two independent state flows when created and again on refresh, and
 * loads incidents for one task or project on demand into a third flow. Each load runs in the view
 * model's scope. It first marks its state as loading with the error cleared, then stores either
 * the data or an error taken from the response or the thrown exception.
 */
package com.jalvibex.dtbm.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.jalvibex.dtbm.model.ApiResponse
import com.jalvibex.dtbm.model.Incident
import com.jalvibex.dtbm.network.HttpClient
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

class ProjectViewModel : ViewModel() {

    private val apiService = HttpClient.apiService

    private val _projectsState = MutableStateFlow(ProjectsUiState())
    val projectsState: StateFlow<ProjectsUiState> = _projectsState.asStateFlow()

    private val _tasksState = MutableStateFlow(TasksUiState())
    val tasksState: StateFlow<TasksUiState> = _tasksState.asStateFlow()

    /**
     * Both loads start as separate coroutines and neither waits for the other, so either flow may
     * update first.
     */
    init {
        loadProjects()
        loadTasks()
    }

    fun loadProjects() {
        viewModelScope.launch {
            _projectsState.value = _projectsState.value.copy(isLoading = true, error = null)
            try {
                val response = apiService.getProjects()
                if (response.success && response.data != null) {
                    // Only the content list of the returned data is kept.
                    _projectsState.value = _projectsState.value.copy(
                        isLoading = false,
                        projects = response.data.content,
                        error = null
                    )
                } else {
                    // Copying keeps the previous projects list, so the UI can still show old data
                    // beside the error.
                    _projectsState.value = _projectsState.value.copy(
                        isLoading = false,
                        error = response.message
                    )
                }
            } catch (e: Exception) {
                _projectsState.value = _projectsState.value.copy(
                    isLoading = false,
                    error = "加载失败: ${e.message}"
                )
            }
        }
    }

    fun loadTasks() {
        viewModelScope.launch {
            _tasksState.value = _tasksState.value.copy(isLoading = true, error = null)
            try {
                val response = apiService.getAllTasks()
                if (response.success && response.data != null) {
                    _tasksState.value = _tasksState.value.copy(
                        isLoading = false,
                        tasks = response.data,
                        error = null
                    )
                } else {
                    _tasksState.value = _tasksState.value.copy(
                        isLoading = false,
                        error = response.message
                    )
                }
            } catch (e: Exception) {
                _tasksState.value = _tasksState.value.copy(
                    isLoading = false,
                    error = "加载失败: ${e.message}"
                )
            }
        }
    }

    // 任务 / 项目下的疑似险情（工程页下钻列表）
    private val _incidentsState = MutableStateFlow(IncidentsUiState())
    val incidentsState: StateFlow<IncidentsUiState> = _incidentsState.asStateFlow()

    fun loadIncidentsByTask(taskId: Long) = loadIncidents { apiService.getIncidentsByTask(taskId) }

    fun loadIncidentsByProject(projectId: Long) = loadIncidents { apiService.getIncidentsByProject(projectId) }

    /**
     * Shared by the per-task and per-project entry points. The supplied suspend call runs inside
     * the launched coroutine, so both get the same loading and error handling.
     */
    private fun loadIncidents(call: suspend () -> ApiResponse<List<Incident>>) {
        viewModelScope.launch {
            // A fresh state clears incidents left from an earlier task or project, unlike the copy
            // used by the project and task loads.
            _incidentsState.value = IncidentsUiState(isLoading = true)
            try {
                val response = call()
                _incidentsState.value = if (response.success && response.data != null) {
                    IncidentsUiState(incidents = response.data)
                } else {
                    IncidentsUiState(error = response.message)
                }
            } catch (e: Exception) {
                _incidentsState.value = IncidentsUiState(error = "加载失败: ${e.message}")
            }
        }
    }

    /**
     * Reloads projects and tasks only; the incident list stays as last loaded.
     */
    fun refresh() {
        loadProjects()
        loadTasks()
    }
}
