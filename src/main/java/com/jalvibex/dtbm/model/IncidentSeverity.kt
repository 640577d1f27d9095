/*
 * Four severity levels, each with a Chinese display label, plus a lookup from label back to level.
 */
package com.jalvibex.dtbm.model

/**
 * 事件级别枚举
 */
enum class IncidentSeverity(val displayName: String) {
    MINOR("轻微"),
    NORMAL("一般"),
    SEVERE("严重"),
    CRITICAL("特别严重");

    companion object {
        fun fromDisplayName(name: String): IncidentSeverity? {
            // Needs an exact label match; unknown labels give null.
            return entries.find { it.displayName == name }
        }
    }
}
