/*
 * Defines the built-in role codes with display names and a private ranking. primaryOf picks the
 * highest-ranked code from a list, e.g. [viewer, inspector] gives inspector. On a tie, maxByOrNull
 * keeps the first in list order, so two unknown codes yield the first.
 */
package com.jalvibex.dtbm.constants

/**
 * RBAC 内置角色常量。
 */
object Roles {
    const val SUPER_ADMIN = "super_admin"
    const val PROJECT_ADMIN = "project_admin"
    const val INSPECTOR = "inspector"
    const val VIEWER = "viewer"
    const val EXTERNAL_API = "external_api"

    /** 角色显示名。 */
    val displayName: Map<String, String> = mapOf(
        SUPER_ADMIN    to "系统管理员",
        PROJECT_ADMIN  to "普通管理用户",
        INSPECTOR      to "巡堤员",
        VIEWER         to "只读用户",
        EXTERNAL_API   to "数据上传接口",
    )

    /** 排序优先级 (越高代表权限越大)。 */
    private val priority: Map<String, Int> = mapOf(
        SUPER_ADMIN   to 100,
        PROJECT_ADMIN to 80,
        INSPECTOR     to 60,
        VIEWER        to 40,
        EXTERNAL_API  to 20,
    )

    /** 取列表中优先级最高的角色；列表为空时返回 null。未知角色按 0 排在所有已知角色之后。 */
    fun primaryOf(roleCodes: List<String>): String? =
        roleCodes.maxByOrNull { priority[it] ?: 0 }

    /** 取角色显示名；为 null 或未知时返回“未知角色”。 */
    fun displayNameOf(roleCode: String?): String =
        roleCode?.let { displayName[it] } ?: "未知角色"

}
