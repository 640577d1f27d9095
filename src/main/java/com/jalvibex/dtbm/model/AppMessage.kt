package com.jalvibex.dtbm.model

/**
 * 应用内推送消息。
 */
data class AppMessage(
    val id: Long,
    val type: String,
    val title: String,
    val body: String,
    val incidentId: Long? = null, // 关联事故，可为空
    val at: Long                  // 时间戳
)
