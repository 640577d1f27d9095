/*
 * Holds one incident with its process logs, suggestions and handling records, plus separate
 * loading and submitting flags for each list and an optional error, as one immutable value.
 */
package com.jalvibex.dtbm.viewmodel

import com.jalvibex.dtbm.model.Incident
import com.jalvibex.dtbm.model.IncidentHandlingRecord
import com.jalvibex.dtbm.model.IncidentProcessLog
import com.jalvibex.dtbm.model.IncidentSuggestion

/**
 * Every field has a default, so DetailUiState() has no incident, empty lists, all flags false and
 * no error; since every field is val, changes come from copy.
 */
data class DetailUiState(
    val isLoading: Boolean = false,
    val isActing: Boolean = false,
    val incident: Incident? = null,
    val logs: List<IncidentProcessLog> = emptyList(),
    val suggestions: List<IncidentSuggestion> = emptyList(),
    val isLoadingSuggestions: Boolean = false,
    val isSubmittingSuggestion: Boolean = false,
    val handlingRecords: List<IncidentHandlingRecord> = emptyList(),
    val isLoadingHandlingRecords: Boolean = false,
    val isSubmittingHandlingRecord: Boolean = false,
    val error: String? = null
)
