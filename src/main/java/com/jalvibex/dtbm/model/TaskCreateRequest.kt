/*
 * Immutable data holder describing a task to be created.
 */
package com.jalvibex.dtbm.model

/**
 * Only name, equipmentId and taskType are required; every other field defaults to null when left
 * out.
 */
data class TaskCreateRequest(
    val name: String,
    val equipmentId: Long,
    val taskType: String,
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
