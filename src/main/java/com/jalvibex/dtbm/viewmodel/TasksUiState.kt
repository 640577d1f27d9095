/*
 * Holds the task list screen state: loading flag, loaded tasks and optional error.
 */
package com.jalvibex.dtbm.viewmodel

import com.jalvibex.dtbm.model.Task

data class TasksUiState(
    val isLoading: Boolean = false,
    val tasks: List<Task> = emptyList(),
    val error: String? = null
)
