/*
 * Holds one handling entry for an incident; every field, including id and the photo list, is
 * nullable and defaults to null.
 */
package com.jalvibex.dtbm.model

data class IncidentHandlingRecord(
    val id: Long? = null,
    val incidentId: Long? = null,
    val operatorId: Long? = null,
    val operatorName: String? = null,
    val operatorRole: String? = null,
    val content: String? = null,
    val photos: List<String>? = null,
    val audioFile: String? = null,
    val createdAt: String? = null
)
