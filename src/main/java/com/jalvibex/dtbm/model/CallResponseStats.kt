/*
 * Every count and average defaults to zero, so building it without arguments gives all-zero
 * statistics.
 */
package com.jalvibex.dtbm.model

data class CallResponseStats(
    val total: Long = 0,
    val pending: Long = 0,
    val responded: Long = 0,
    val escalated: Long = 0,
    val closed: Long = 0,
    val onTimeRate: Double = 0.0,
    val avgRespondMinutes: Double = 0.0
)
