/*
 * Pairs a required role code with an optional name that defaults to null.
 */
package com.jalvibex.dtbm.model

data class RoleInfo(
    val code: String,
    val name: String? = null
)
