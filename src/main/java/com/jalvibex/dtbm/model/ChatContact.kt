/*
 * Only id is required and non-null; name and department default to null.
 */
package com.jalvibex.dtbm.model

data class ChatContact(
    val id: Long,
    val name: String? = null,
    val department: String? = null
)
