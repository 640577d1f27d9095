/*
 * Immutable snapshot of the GPR list screen; its defaults mean idle, empty and error-free before
 * the first load.
 */
package com.jalvibex.dtbm.viewmodel

import com.jalvibex.dtbm.model.GroundPenetratingRadar

data class GPRUiState(
    val isLoading: Boolean = false,
    val gprList: List<GroundPenetratingRadar> = emptyList(),
    val error: String? = null
)
