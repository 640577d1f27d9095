/*
 * Holds one incident event; only type is required, and every other field defaults to null, so each
 * event sets just the fields it uses.
 */
package com.jalvibex.dtbm.model

data class IncidentEvent(
    val type: String,
    val incidentId: Long? = null,
    val name: String? = null,
    val severity: String? = null,
    val status: String? = null,
    val action: String? = null,
    val operatorName: String? = null,
    val operatorId: Long? = null,
    val note: String? = null,
    val projectName: String? = null,
    val taskName: String? = null,
    val promulgatorId: Long? = null,
    val promulgatorName: String? = null
)
