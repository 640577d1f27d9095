package com.jalvibex.dtbm.model

/**
 * 评估指标定义。
 *
 * 除基础字段外，其余字段按 [kind] 选用，未用到的保持 null（或默认值）。
 */
data class EvalIndicatorDef(
    val id: Long,
    val version: String,
    val moduleCode: String,
    val indicatorCode: String,
    val name: String,
    val kind: String,
    val weightPct: Double = 0.0,

    val derive: String? = null,

    // A/B 档阈值及是否含端点
    val thAMax: Double? = null,
    val thBMax: Double? = null,
    val thAIncl: Boolean? = null,
    val thBIncl: Boolean? = null,
    val thInverted: Boolean = false,

    // 输入值 → 等级
    val rawToGrade: Map<String, String>? = null,

    val components: List<EvalComponent>? = null,

    val naType: String? = null,
    val naMain: String? = null,
    val naMainComp: String? = null,
    val naFlag: String? = null,

    val eventTypes: List<String>? = null,

    val devFlag: String? = null
)
