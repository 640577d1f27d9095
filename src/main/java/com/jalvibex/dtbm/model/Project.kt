/*
 * Full project record carrying its creator, string-typed times and optional start and end
 * PositionInfo values.
 */
package com.jalvibex.dtbm.model

data class Project(
    val id: Long,
    val name: String,
    val director: String? = null,
    val creatorId: Long,
    val creatorName: String? = null,
    val startTime: String? = null,
    val endTime: String? = null,
    val startPos: PositionInfo? = null,
    val endPos: PositionInfo? = null,
    val memo: String? = null,
    val createdAt: String? = null,
    val updatedAt: String? = null
)
