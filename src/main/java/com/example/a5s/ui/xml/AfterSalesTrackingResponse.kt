/*
 * Carries an after-sales ticket's tracking details: status, service and resolution as
 * code-and-label pairs, return and outbound shipments as tracking-number and carrier pairs, and
 * timestamps as unparsed strings.
 */
package com.example.a5s.ui.xml

/**
 * Every property defaults to null, so any field may be absent, and awaitingCustomerMaterials can
 * be true, false or unknown.
 */
data class AfterSalesTrackingResponse(
    val ticketNo: String? = null,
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
    val supplements: List<AfterSalesSupplementRecord>? = null
)
