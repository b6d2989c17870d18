/*
 * Supplement submission reply; all three fields are nullable and default to null.
 */
package com.example.a5s.ui.xml

data class AfterSalesSupplementSubmitResponse(
    val ok: Boolean? = null,
    val supplement: AfterSalesSupplementRecord? = null,
    val ticket: AfterSalesTrackingResponse? = null
)
