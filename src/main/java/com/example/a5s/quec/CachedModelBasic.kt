/*
 * Holds one cached model entry; every field is nullable, specs as one string.
 */
package com.example.a5s.quec

data class CachedModelBasic(
    val id: Int?,
    val code: String?,
    val name: String?,
    val dataType: String?,
    val desc: String?,
    val type: String?,
    val subType: String?,
    val specsJson: String?
)
