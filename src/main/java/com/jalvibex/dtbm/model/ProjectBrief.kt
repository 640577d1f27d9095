/*
 * Minimal id and name pair for a project.
 */
package com.jalvibex.dtbm.model

data class ProjectBrief(
    val id: Long,
    val name: String
)
