/*
 * Pairs each vehicle status with a string value and a display label.
 */
package com.jalvibex.dtbm.model

/**
 * Vehicle status enum
 */
enum class VehicleStatus(val value: String, val displayName: String) {
    IDLE("idle", "空闲"),
    WORKING("working", "工作中"),
    MAINTENANCE("maintenance", "维护中"),
    OFFLINE("offline", "离线");

    companion object {
        /**
         * Case-sensitive match on value; an unknown string returns null instead of throwing.
         */
        fun fromValue(value: String): VehicleStatus? {
            return entries.find { it.value == value }
        }
    }
}
