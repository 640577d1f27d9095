/*
 * User record whose roles and names yield two display strings.
 */
package com.jalvibex.dtbm.model

data class PersonUser(
    val id: Long,
    val username: String,
    val realName: String? = null,
    val phone: String? = null,
    val email: String? = null,
    val department: String? = null,
    val isActive: Boolean? = null,
    val trustLevel: String? = null,
    val roles: List<RoleInfo> = emptyList()
) {
    /**
     * Each role shows its name, else its code, and roles with neither are skipped; a blank result
     * becomes the fixed placeholder.
     */
    val roleNames: String
        get() = roles.mapNotNull { it.name ?: it.code }
            .joinToString(" / ")
            .ifBlank { "无角色" }
    /**
     * A null or blank realName falls back to username.
     */
    val displayName: String
        get() = realName?.takeIf { it.isNotBlank() } ?: username
}
