package com.jalvibex.dtbm.model

/** 登录用户信息 */
data class LoginUser(
    val id: Long,
    val username: String,
    val realName: String? = null,
    val department: String? = null,
    val phone: String? = null,
    val email: String? = null,
    val trustLevel: String? = null,
    val roles: List<RoleInfo> = emptyList(),
    val permissions: List<String> = emptyList(),
    val regionCounty: String? = null,
    val createdAt: String? = null
) {
    /** 便捷属性：角色代码列表 */
    val roleCodes: List<String> get() = roles.map { it.code }
}
