package com.jalvibex.dtbm.model

/** 稽核员 */
data class InspectorVO(
    val id: Long,
    val name: String? = null,
    val username: String? = null
)
