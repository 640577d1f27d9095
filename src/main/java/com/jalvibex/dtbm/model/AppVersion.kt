package com.jalvibex.dtbm.model

/**
 * 应用版本
 *
 * @param id            主键
 * @param versionCode   版本号（整数，用于比较大小）
 * @param versionName   版本名称（如 1.0.0）
 * @param platform      平台（如 android）
 * @param releaseNote   更新日志
 * @param forceUpdate   是否强制更新
 * @param fileSize      安装包大小（字节）
 * @param md5           安装包MD5
 * @param downloadUrl   下载地址
 * @param createdAt     创建时间
 */
data class AppVersion(
    val id: Long,
    val versionCode: Int,
    val versionName: String? = null,
    val platform: String? = null,
    val releaseNote: String? = null,
    val forceUpdate: Boolean = false,
    val fileSize: Long? = null,
    val md5: String? = null,
    val downloadUrl: String? = null,
    val createdAt: String? = null
)
