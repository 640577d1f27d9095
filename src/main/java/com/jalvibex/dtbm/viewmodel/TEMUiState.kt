/*
 * Holds the transient electromagnetic list screen state: loading flag, items and optional error.
 */
package com.jalvibex.dtbm.viewmodel

import com.jalvibex.dtbm.model.TransientElectromagnetic

data class TEMUiState(
    val isLoading: Boolean = false,
    val temList: List<TransientElectromagnetic> = emptyList(),
    val error: String? = null
)
