/*
 * Immutable data holder carrying a required status string and an optional progress value.
 */
package com.jalvibex.dtbm.model

data class TaskStatusRequest(
    val status: String,
    val progress: Int? = null
)
