/*
 * Pairs each of five device type strings with its display name.
 */
package com.jalvibex.dtbm.model

/**
 * 设备类型枚举
 */
enum class DeviceType(val value: String, val displayName: String) {
    CAMERA("camera", "摄像头"),
    SENSOR("sensor", "传感器"),
    WATER_LEVEL("water_level", "水位计"),
    WEATHER("weather", "气象站"),
    OTHER("other", "其他");

    companion object {
        fun fromValue(value: String): DeviceType? {
            // Case-sensitive lookup; returns null for unmatched input, e.g. "Camera".
            return entries.find { it.value == value }
        }
    }
}
