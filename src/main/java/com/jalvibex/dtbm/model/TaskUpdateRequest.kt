package com.jalvibex.dtbm.model

/**
 * Request body for updating a task
 */
data class TaskUpdateRequest(
    val name: String? = null,
    val equipmentId: Long? = null,
    val taskType: String? = null,
    val status: String? = null,
    val priority: String? = null,
    val progress: Int? = null,
    val projectId: Long? = null,
    val incidentId: Long? = null,
    val startPos: TaskPositionInfo? = null,
    val endPos: TaskPositionInfo? = null,
    val startTime: String? = null,
    val endTime: String? = null,
    val memo: String? = null,
    val parameters: String? = null
)
