/*
 * Holds one call record; every field is nullable and defaults to null, so an instance can be built
 * from partial data.
 */
package com.jalvibex.dtbm.model

data class CallResponse(
    val id: Long? = null,
    val incidentId: Long? = null,
    val triggerReason: String? = null,
    val instruction: String? = null,
    val recipientId: Long? = null,
    val recipientLevel: Int? = null,
    val status: String? = null,
    val deadline: String? = null,
    val respondedAt: String? = null,
    val note: String? = null,
    val escalatedFromId: Long? = null,
    val recipientName: String? = null,
    val createdAt: String? = null
)
