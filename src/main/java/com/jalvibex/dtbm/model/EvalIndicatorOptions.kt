package com.jalvibex.dtbm.model

/**
 * 取 rawToGrade 所有合法输入值；无 rawToGrade 时返回空列表。
 * [key] 未参与计算。
 */
fun EvalIndicatorDef.enumOptions(key: String): List<String> = rawToGrade?.keys?.toList().orEmpty()
