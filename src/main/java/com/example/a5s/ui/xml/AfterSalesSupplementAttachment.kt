/*
 * Metadata for one attachment, with every field nullable and defaulting to null.
 */
package com.example.a5s.ui.xml

data class AfterSalesSupplementAttachment(
    val id: String? = null,
    val originalName: String? = null,
    val mimeType: String? = null,
    val size: Long? = null,
    val url: String? = null
)
