/*
 * Lists the four incident statuses, whose values are the display text itself, with allStatuses
 * ordered PENDING to CLOSED.
 */
package com.jalvibex.dtbm.constants

/**
 * Incident Status Constants
 */
object IncidentStatusConst {
    const val PENDING = "待处理"
    const val PROCESSING = "处理中"
    const val PROCESSED = "已处理"
    const val CLOSED = "已关闭"
    
    val allStatuses = listOf(PENDING, PROCESSING, PROCESSED, CLOSED)
}
