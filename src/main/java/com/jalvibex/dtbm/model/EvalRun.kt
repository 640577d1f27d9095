/*
 * Describes one run for a project segment on a survey date; unless given, triggerType is MANUAL,
 * status is DRAFT and versions is empty.
 */
package com.jalvibex.dtbm.model

data class EvalRun(
    val id: Long,
    val projectId: Long,
    val segmentId: Long,
    val surveyDate: String,
    val metWarningLevel: String? = null,
    val triggerType: String = "MANUAL",
    val status: String = "DRAFT",
    val versions: Map<String, String> = emptyMap(),
    val createdAt: String? = null,
    val updatedAt: String? = null
)
