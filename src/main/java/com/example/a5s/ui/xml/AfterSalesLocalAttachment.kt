/*
 * One file picked on the device to attach to an after-sales request; its size may be null.
 */
package com.example.a5s.ui.xml

import android.net.Uri

data class AfterSalesLocalAttachment(
    val kind: AfterSalesAttachmentKind,
    val uri: Uri,
    val displayName: String,
    val mimeType: String,
    val sizeBytes: Long?
)
