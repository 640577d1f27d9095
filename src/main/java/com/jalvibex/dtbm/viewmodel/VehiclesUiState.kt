package com.jalvibex.dtbm.viewmodel

import com.jalvibex.dtbm.model.Vehicle

/** 车辆列表 UI 状态 */
data class VehiclesUiState(
    val isLoading: Boolean = false,
    val vehicles: List<Vehicle> = emptyList(),
    val error: String? = null
)
