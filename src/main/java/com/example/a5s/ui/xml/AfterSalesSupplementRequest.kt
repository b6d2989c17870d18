/*
 * Supplement request details; every field defaults to null, so requested can be null rather than
 * false.
 */
package com.example.a5s.ui.xml

data class AfterSalesSupplementRequest(
    val requested: Boolean? = null,
    val message: String? = null,
    val dueAt: String? = null,
    val types: List<String>? = null
)
