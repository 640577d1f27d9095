/*
 * Project input fields; unlike Project it has no id, creator, end time or timestamps.
 */
package com.jalvibex.dtbm.model

data class ProjectRequest(
    val name: String,
    val director: String? = null,
    val startTime: String? = null,
    val startPos: PositionInfo? = null,
    val endPos: PositionInfo? = null,
    val memo: String? = null
)
