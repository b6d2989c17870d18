/*
 * Holds ticket fields; ticketId, ticketNo and status are required, and every other field defaults
 * to null.
 */
package com.example.a5s.ui.xml

data class AfterSalesSubmitResponse(
    val ticketId: String,
    val ticketNo: String,
    val status: String,
    val trackingCode: String? = null,
    val trackingUrl: String? = null,
    val createdAt: String? = null,
    val aiResult: Map<String, Any?>? = null
)
