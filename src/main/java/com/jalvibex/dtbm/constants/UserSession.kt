/*
 * Holds the logged-in user's role and permission set; can() grants every permission to the
 * super-admin role, otherwise checks set membership.
 */
package com.jalvibex.dtbm.constants

/**
 * 当前登录用户会话：角色 + 权限点集合。
 * EMPTY 无角色、无权限——按无权限处理。
 */
data class UserSession(val role: String?, val permissions: Set<String> = emptySet()) {
    /** 超管默认拥有所有权限 */
    val isSuperAdmin: Boolean get() = role == Roles.SUPER_ADMIN
    /**
     * Example: permissions {"a"} without super-admin role gives can("a") true, can("b") false.
     */
    fun can(permission: String): Boolean = isSuperAdmin || permissions.contains(permission)
    val roleDisplayName: String get() = Roles.displayNameOf(role)

    companion object {
        val EMPTY = UserSession(role = null, permissions = emptySet())
    }
}
