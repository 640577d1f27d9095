/*
 * Four incident statuses, each with a Chinese display label, plus a lookup from label back to
 * status.
 */
package com.jalvibex.dtbm.model

/**
 * 事件状态枚举
 */
enum class IncidentStatus(val displayName: String) {
    PENDING("待处理"),
    PROCESSING("处理中"),
    PROCESSED("已处理"),
    CLOSED("已关闭");

    companion object {
        fun fromDisplayName(name: String): IncidentStatus? {
            // Needs an exact label match; unknown labels give null.
            return entries.find { it.displayName == name }
        }
    }
}
