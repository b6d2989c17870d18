/*
 * Describes one uploaded attachment, and every field is required.
 */
package com.example.a5s.ui.xml

data class AfterSalesUploadedAttachment(
    val kind: String,
    val id: String,
    val originalName: String,
    val mimeType: String,
    val size: Long,
    val url: String
)
