/*
 * Every field is required and non-null, unlike the nullable fields of AfterSalesSupplementRecord.
 */
package com.example.a5s.ui.xml

data class AfterSalesSupplementDraft(
    val body: String,
    val returnTrackingNo: String,
    val returnCarrier: String,
    val attachments: List<AfterSalesUploadedAttachment>
)
