/*
 * Pairs each machine working status string with its display name.
 */
package com.jalvibex.dtbm.model

/**
 * 机械工作状态枚举
 */
enum class EquipmentStatus(val value: String, val displayName: String) {
    IDLE("idle", "空闲"),
    WORKING("working", "工作中"),
    MAINTENANCE("maintenance", "维护中"),
    OFFLINE("offline", "离线");

    companion object {
        fun fromValue(value: String): EquipmentStatus? {
            // Exact match on value, so "Idle" yields null.
            return entries.find { it.value == value }
        }
    }
}
