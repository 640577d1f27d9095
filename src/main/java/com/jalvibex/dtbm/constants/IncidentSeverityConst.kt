/*
 * Lists the four incident severities, whose stored values are the display text itself, with
 * allSeverities ordered MINOR to CRITICAL.
 */
package com.jalvibex.dtbm.constants

/**
 * Incident Severity Constants
 */
object IncidentSeverityConst {
    const val MINOR = "轻微"
    const val NORMAL = "一般"
    const val SEVERE = "严重"
    const val CRITICAL = "特别严重"
    
    val allSeverities = listOf(MINOR, NORMAL, SEVERE, CRITICAL)
}
