/*
 * Holds one saved after-sales ticket as immutable values: its ids and tracking code, status,
 * service and resolution details, return and outbound shipment data, and supplement request and
 * records.
 */
package com.example.a5s.ui.xml

/**
 * Every parameter has a default, so a ticket can be built from partial data; only trackingCode and
 * supplements are non-null, defaulting to an empty string and an empty list.
 */
data class AfterSalesSavedTicket(
    val ticketId: String? = null,
    val ticketNo: String? = null,
    val trackingCode: String = "",
    val trackingUrl: String? = null,
    val status: String? = null,
    val statusLabel: String? = null,
    val productModel: String? = null,
    val createdAt: String? = null,
    val updatedAt: String? = null,
    val serviceType: String? = null,
    val serviceTypeLabel: String? = null,
    val resolutionType: String? = null,
    val resolutionTypeLabel: String? = null,
    val resolutionSummary: String? = null,
    val rmaNumber: String? = null,
    val returnTrackingNo: String? = null,
    val returnCarrier: String? = null,
    val outboundTrackingNo: String? = null,
    val outboundCarrier: String? = null,
    val warehouseReceivedAt: String? = null,
    val shippedBackAt: String? = null,
    val awaitingCustomerMaterials: Boolean? = null,
    val supplementRequest: AfterSalesSupplementRequest? = null,
    val supplements: List<AfterSalesSupplementRecord> = emptyList(),
)
