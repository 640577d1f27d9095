/*
 * Incident list screen state: loading flag, loaded incidents, optional error text.
 */
package com.jalvibex.dtbm.viewmodel

import com.jalvibex.dtbm.model.Incident

data class IncidentsUiState(
    val isLoading: Boolean = false,
    val incidents: List<Incident> = emptyList(),
    val error: String? = null
)
