/*
 * One supplement entry whose fields are all nullable and default to null; attachments are
 * AfterSalesSupplementAttachment values.
 */
package com.example.a5s.ui.xml

data class AfterSalesSupplementRecord(
    val id: String? = null,
    val body: String? = null,
    val returnTrackingNo: String? = null,
    val returnCarrier: String? = null,
    val attachments: List<AfterSalesSupplementAttachment>? = null,
    val createdAt: String? = null
)
