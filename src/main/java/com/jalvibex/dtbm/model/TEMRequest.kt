package com.jalvibex.dtbm.model

/**
 * TEM 请求数据类
 *
 * @property name 名称
 * @property info 描述信息
 * @property key Key
 * @property secret 密钥
 * @property admin 管理员
 * @property adminContactInfo 管理员的联系方式
 * @property totalUsageTime 总使用时间
 * @property status 状态
 */
data class TEMRequest (
    val name: String? = null,
    val info: String? = null,
    val key: String? = null,
    val secret: String? = null,
    val admin: String? = null,
    val adminContactInfo: String? = null,
    val totalUsageTime: Int? = null,
    val status: String? = null
)
