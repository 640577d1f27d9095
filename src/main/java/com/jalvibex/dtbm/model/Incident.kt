package com.jalvibex.dtbm.model

import org.json.JSONObject

/**
 * Holds one incident record. Only id is required, and every other field defaults to null, so
 * partial records can be built with named arguments. As a data class, equality and copy() cover
 * all the constructor fields listed here.
 */
data class Incident(
    val id: Long,
    val name: String? = null,
    val projectName: String? = null,
    val taskName: String? = null,
    val promulgatorName: String? = null,
    val assigneeId: Long? = null,
    val assigneeName: String? = null,
    val projectId: Long? = null,
    val taskId: Long? = null,
    val promulgatorId: Long? = null,
    val startPos: IncidentPosition? = null,
    val endPos: IncidentPosition? = null,
    val severity: String? = null,
    val status: String? = null,
    val discoveryTime: String? = null,
    val promulgationTime: String? = null,
    val endTime: String? = null,
    val memo: String? = null,
    val handlingSuggestion: String? = null,
    val kbDocCode: String? = null,
    val suggestionCount: Int? = null,
    val photoInterpretations: Map<String, String>? = null,
    val photoItems: List<IncidentPhotoItem>? = null,      // 照片列表项
    val photoList: List<String>? = null,                   // 照片文件名列表
    val audioFile: String? = null,
    val videoFile: String? = null,
    val replyCount: Int? = null,                           // 回复数量
    val createdAt: String? = null,
    val updatedAt: String? = null,
    val gpsWarning: String? = null
) {
    // memo may hold a JSON object with a "description" field; otherwise the raw memo is returned
    fun getParsedDescription(): String? {
        // A null, empty or whitespace-only memo gives null rather than an empty string, so callers
        // see no description.
        if (memo.isNullOrBlank()) return null
        return try {
            // optString falls back to memo when the key is absent. For example,
            // {"description":"leak"} gives "leak", while {"note":"x"} gives the whole JSON text.
            JSONObject(memo).optString("description", memo)
        } catch (_: Exception) {
            // A memo that is not a JSON object, such as plain text or a JSON array, makes the
            // constructor throw, and the memo is returned unchanged.
            memo
        }
    }
}
