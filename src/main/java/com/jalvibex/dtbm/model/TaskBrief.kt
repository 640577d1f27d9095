/*
 * Immutable data holder pairing a task's numeric id with its name and status text.
 */
package com.jalvibex.dtbm.model

data class TaskBrief(
    val id: Long,
    val name: String,
    val status: String
)
