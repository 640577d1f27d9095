package com.jalvibex.dtbm.model

/**
 * observation 请求体
 */
data class EvalObservationBody(
    val unitId: Long,
    val indicatorCode: String,
    val stationM: Double? = null,
    /** 现场初步评价等级，可空 */
    val fieldPreliminaryGrade: String? = null,
    /** 组件填选值列表 */
    val components: List<EvalComponentValue>,
    /** observation ID，可空 */
    val observationId: String? = null,
    /** 照片 URL 列表，可空 */
    val photoRefs: List<String>? = null,
    /** 读数时间，可空 */
    val readAt: String? = null,
    /** NA 原因，可空 */
    val naReason: String? = null,
    /** 备注 */
    val remark: String? = null
)
