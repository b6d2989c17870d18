/*
 * Groups a ticket's text fields with its uploaded attachments; all nine properties are required,
 * non-null and have no defaults.
 */
package com.example.a5s.ui.xml

data class AfterSalesTicketDraft(
    val productModel: String,
    val serialNumber: String,
    val purchaseChannel: String,
    val purchaseDate: String,
    val issueType: String,
    val issueDescription: String,
    val email: String,
    val contactMethod: String,
    val attachments: List<AfterSalesUploadedAttachment>
)
