/*
 * State for the project list: loading flag, projects, optional error message.
 */
package com.jalvibex.dtbm.viewmodel

import com.jalvibex.dtbm.model.Project

data class ProjectsUiState(
    val isLoading: Boolean = false,
    val projects: List<Project> = emptyList(),
    val error: String? = null
)
