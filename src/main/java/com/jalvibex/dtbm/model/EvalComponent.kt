package com.jalvibex.dtbm.model

/**
 * 评分构件。
 *
 * @property key 构件键。
 * @property type 构件类型。
 * @property unit 单位，可为空。
 * @property required 是否必填。
 * @property stdFactor 标准化因子，默认 1.0。
 */
data class EvalComponent(
    val key: String,
    val type: String,
    val unit: String? = null,
    val required: Boolean = true,
    val stdFactor: Double = 1.0
)
