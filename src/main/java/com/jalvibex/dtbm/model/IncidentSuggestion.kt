package com.jalvibex.dtbm.model

/**
 * 整改建议
 */
data class IncidentSuggestion(
    val id: Long? = null,
    val incidentId: Long? = null,
    val authorId: Long? = null,
    val authorName: String? = null,
    val authorRole: String? = null,
    val content: String? = null,
    val createdAt: String? = null
)
