package com.jalvibex.dtbm.model

/**
 * 构件取值。
 *
 * 按构件类型只填对应字段：数值 → [num]，枚举 → [enumVal]，布尔 → [bool]。
 */
data class EvalComponentValue(
    val key: String,
    val num: Double? = null,
    val enumVal: String? = null,
    val bool: Boolean? = null
)
