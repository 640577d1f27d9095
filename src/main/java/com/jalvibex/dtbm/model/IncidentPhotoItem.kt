/*
 * Holds one photo entry whose three fields are all nullable and default to null.
 */
package com.jalvibex.dtbm.model

data class IncidentPhotoItem(
    val type: String? = null,
    val file: String? = null,
    val interp: String? = null
)
