/*
 * Personnel list screen state: loading flag, loaded users, optional error text.
 */
package com.jalvibex.dtbm.viewmodel

import com.jalvibex.dtbm.model.PersonUser

data class PersonnelUiState(
    val isLoading: Boolean = false,
    val users: List<PersonUser> = emptyList(),
    val error: String? = null
)
