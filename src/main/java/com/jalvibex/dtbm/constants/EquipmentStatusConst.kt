/*
 * Maps the four equipment status codes to Chinese labels; getDisplayName returns an unknown code
 * unchanged, e.g. "retired" stays "retired".
 */
package com.jalvibex.dtbm.constants

/**
 * Equipment Status Constants
 */
object EquipmentStatusConst {
    const val IDLE = "idle"
    const val WORKING = "working"
    const val MAINTENANCE = "maintenance"
    const val OFFLINE = "offline"
    
    val displayNames = mapOf(
        IDLE to "空闲",
        WORKING to "工作中",
        MAINTENANCE to "维护中",
        OFFLINE to "离线"
    )
    
    fun getDisplayName(status: String): String = displayNames[status] ?: status
}
