/*
 * Keeps a personnel list fetched from the shared API service and exposes it as a read-only state
 * flow. loadOnce guards the first fetch, while search and load refetch whenever called.
 */
package com.jalvibex.dtbm.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.jalvibex.dtbm.network.HttpClient
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

class PersonnelViewModel : ViewModel() {

    private val apiService = HttpClient.apiService

    private val _state = MutableStateFlow(PersonnelUiState())
    val state: StateFlow<PersonnelUiState> = _state.asStateFlow()

    /**
     * Set before the fetch starts, so later loadOnce calls are skipped even if that first fetch
     * failed; search and load ignore this flag.
     */
    private var loaded = false

    fun loadOnce() {
        if (loaded) return
        loaded = true
        load(null)
    }

    fun search(keyword: String) {
        // A blank keyword such as "  " becomes null, so it is sent the same way as an unfiltered
        // load.
        load(keyword.ifBlank { null })
    }

    fun load(keyword: String?) {
        viewModelScope.launch {
            _state.value = _state.value.copy(isLoading = true, error = null)
            try {
                val response = apiService.getUsers(0, 100, keyword)
                if (response.success && response.data != null) {
                    _state.value = _state.value.copy(
                        isLoading = false,
                        users = response.data.content,
                        error = null
                    )
                } else {
                    // On failure, copy keeps the previous users list, so old rows stay beside the
                    // error message.
                    _state.value = _state.value.copy(isLoading = false, error = response.message)
                }
            } catch (e: Exception) {
                _state.value = _state.value.copy(isLoading = false, error = "加载失败: ${e.message}")
            }
        }
    }
}
