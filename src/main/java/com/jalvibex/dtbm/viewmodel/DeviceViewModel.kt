/*
 * Holds the screen state for the vehicle, TEM and GPR lists, a vehicleId-keyed live status map and
 * one device's track. Each is a read-only StateFlow backed by a private MutableStateFlow. Each
 * load method launches a coroutine in viewModelScope, calls the shared apiService, and replaces
 * its flow's value. The three lists load on construction and again on refresh(), while live status
 * and track load only when their methods are called. List loads report failures through an error
 * field; live status and track failures are swallowed.
 */
package com.jalvibex.dtbm.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.jalvibex.dtbm.model.VehicleLiveStatus
import com.jalvibex.dtbm.model.VehicleTrackPoint
import com.jalvibex.dtbm.network.HttpClient
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

class DeviceViewModel : ViewModel() {

    /**
     * Fetched once per view model and shared by every load method.
     */
    private val apiService = HttpClient.apiService

    private val _vehiclesState = MutableStateFlow(VehiclesUiState())
    val vehiclesState: StateFlow<VehiclesUiState> = _vehiclesState.asStateFlow()

    private val _temState = MutableStateFlow(TEMUiState())
    val temState: StateFlow<TEMUiState> = _temState.asStateFlow()

    private val _gprState = MutableStateFlow(GPRUiState())
    val gprState: StateFlow<GPRUiState> = _gprState.asStateFlow()

    // 车辆实时状态映射（vehicleId → VehicleLiveStatus）
    private val _liveStatusMap = MutableStateFlow<Map<String, VehicleLiveStatus>>(emptyMap())
    val liveStatusMap: StateFlow<Map<String, VehicleLiveStatus>> = _liveStatusMap.asStateFlow()

    // 当前设备历史轨迹
    private val _vehicleTrack = MutableStateFlow<List<VehicleTrackPoint>>(emptyList())
    val vehicleTrack: StateFlow<List<VehicleTrackPoint>> = _vehicleTrack.asStateFlow()
    private var trackJob: Job? = null
    /**
     * The three loads start concurrently and are not awaited, so they finish in any order; each
     * one writes only its own flow.
     */
    init {
        loadVehicles()
        loadTEM()
        loadGPR()
    }

    fun loadVehicles() {
        viewModelScope.launch {
            // copy keeps the previous vehicles list, so old data stays visible while a reload
            // runs; the stale error is cleared first.
            _vehiclesState.value = _vehiclesState.value.copy(isLoading = true, error = null)
            try {
                val response = apiService.getVehicles()
                // A success flag with null data falls to the else branch and is treated as a
                // failure.
                if (response.success && response.data != null) {
                    // 直接使用后端返回的车辆数据
                    _vehiclesState.value = _vehiclesState.value.copy(
                        isLoading = false,
                        vehicles = response.data,
                        error = null
                    )
                } else {
                    // On failure the vehicles list keeps whatever was last loaded, so only
                    // isLoading and error change.
                    _vehiclesState.value = _vehiclesState.value.copy(
                        isLoading = false,
                        error = response.message
                    )
                }
            } catch (e: Exception) {
                // If e.message is null, the string template prints "null" after the prefix.
                _vehiclesState.value = _vehiclesState.value.copy(
                    isLoading = false,
                    error = "加载失败: ${e.message}"
                )
            }
        }
    }

    /**
     * 批量获取车辆实时状态，按 vehicleId 建立映射
     */
    fun loadVehicleLiveStatus() {
        viewModelScope.launch {
            try {
                val response = apiService.getVehicleLiveStatusList()
                if (response.success && response.data != null) {
                    // The whole map is replaced, so vehicles missing from this reply drop out; if
                    // two entries share a vehicleId, associateBy keeps the later one. On failure
                    // or an exception the previous map stays.
                    _liveStatusMap.value = response.data.associateBy { it.vehicleId }
                }
            } catch (e: Exception) {
                // 静默处理
            }
        }
    }


    /**
 * 加载指定设备的历史轨迹
 */
    fun loadVehicleTrack(deviceNo: String) {
        // The previous device's request is cancelled, so its late reply can't replace this track.
        trackJob?.cancel()
        trackJob = viewModelScope.launch {
            // Cleared before the request, so the previous device's points never show under the new
            // device; if the request fails, the track stays empty.
            _vehicleTrack.value = emptyList()
            try {
                val response = apiService.getVehicleTrack(deviceNo)
                if (response.success && response.data != null) {
                    _vehicleTrack.value = response.data
                }
            } catch (_: Exception) {}
        }
    }

    fun loadTEM() {
        viewModelScope.launch {
            // Same loading, success and error sequence as loadVehicles, applied to the TEM list.
            _temState.value = _temState.value.copy(isLoading = true, error = null)
            try {
                val response = apiService.getTEMList()
                if (response.success && response.data != null) {
                    _temState.value = _temState.value.copy(isLoading = false, temList = response.data, error = null)
                } else {
                    _temState.value = _temState.value.copy(isLoading = false, error = response.message)
                }
            } catch (e: Exception) {
                _temState.value = _temState.value.copy(isLoading = false, error = "加载失败: ${e.message}")
            }
        }
    }

    fun loadGPR() {
        viewModelScope.launch {
            // Same sequence again for the GPR list.
            _gprState.value = _gprState.value.copy(isLoading = true, error = null)
            try {
                val response = apiService.getGPRList()
                if (response.success && response.data != null) {
                    _gprState.value = _gprState.value.copy(isLoading = false, gprList = response.data, error = null)
                } else {
                    _gprState.value = _gprState.value.copy(isLoading = false, error = response.message)
                }
            } catch (e: Exception) {
                _gprState.value = _gprState.value.copy(isLoading = false, error = "加载失败: ${e.message}")
            }
        }
    }

    /**
     * Reloads only the three lists, not live status or track. Earlier loads are not cancelled, so
     * overlapping calls for one list race and the last one to finish wins.
     */
    fun refresh() {
        loadVehicles()
        loadTEM()
        loadGPR()
    }
}
