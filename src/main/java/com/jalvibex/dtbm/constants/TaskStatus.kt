/*
 * Maps the four task status codes, including the hyphenated in-progress, to display labels;
 * getDisplayName returns an unknown code such as "in_progress" unchanged.
 */
package com.jalvibex.dtbm.constants

/**
 * Task Status Constants
 */
object TaskStatus {
    const val PENDING = "pending"
    const val IN_PROGRESS = "in-progress"
    const val COMPLETED = "completed"
    const val CANCELLED = "cancelled"
    
    val displayNames = mapOf(
        PENDING to "待处理",
        IN_PROGRESS to "进行中",
        COMPLETED to "已完成",
        CANCELLED to "已取消"
    )
    
    fun getDisplayName(status: String): String = displayNames[status] ?: status
}
