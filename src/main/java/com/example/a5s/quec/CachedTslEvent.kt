/*
 * Holds one cached event entry; all five fields are nullable strings.
 */
package com.example.a5s.quec

data class CachedTslEvent(
    val code: String?,
    val name: String?,
    val type: String?,
    val subType: String?,
    val desc: String?
)
