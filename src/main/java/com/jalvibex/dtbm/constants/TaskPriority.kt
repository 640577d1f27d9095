/*
 * Maps the three task priority codes to display labels; getDisplayName returns an unknown code
 * unchanged, e.g. "urgent" stays "urgent".
 */
package com.jalvibex.dtbm.constants

/**
 * Task Priority Constants
 */
object TaskPriority {
    const val LOW = "low"
    const val MEDIUM = "medium"
    const val HIGH = "high"
    
    val displayNames = mapOf(
        LOW to "低",
        MEDIUM to "中",
        HIGH to "高"
    )
    
    fun getDisplayName(priority: String): String = displayNames[priority] ?: priority
}
