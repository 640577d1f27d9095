package com.jalvibex.dtbm.model

/** 观测记录实体 */
data class EvalObservation(
    val id: Long,
    val observationCode: String? = null,
    val runId: Long? = null,
    val unitId: Long,
    val indicatorCode: String,
    val stationM: Double? = null,
    val readAt: String? = null,
    val recordStatus: String = "VALID",
    val reviewStatus: String = "DRAFT",
    val fieldPreliminaryGrade: String? = null,
    val autoGrade: String? = null,
    val overrideGrade: String? = null,
    val naReason: String? = null,
    val remark: String? = null,
    val photoRefs: List<Any?>? = null,
    val createdBy: Long? = null,
    val createdAt: String? = null,
    val updatedAt: String? = null,
    /** 提交时的分项值 */
    val components: List<EvalComponentValue>? = null,
) {
    /** photoRefs 中的照片 URL：元素为 String，或带 url 字段的 Map */
    val photos: List<String>
        get() = photoRefs?.mapNotNull { item ->
            when (item) {
                is String -> item
                is Map<*, *> -> item["url"] as? String
                else -> null
            }
        } ?: emptyList()
}
