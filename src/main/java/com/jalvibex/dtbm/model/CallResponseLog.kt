/*
 * Holds one log entry; every field is nullable with a null default, and createdAt stays a string.
 */
package com.jalvibex.dtbm.model

data class CallResponseLog(
    val id: Long? = null,
    val callId: Long? = null,
    val action: String? = null,
    val operatorId: Long? = null,
    val note: String? = null,
    val createdAt: String? = null
)
