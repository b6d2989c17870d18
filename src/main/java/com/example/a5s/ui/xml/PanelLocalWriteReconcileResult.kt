/*
 * Groups three maps: values to apply, next local parameters, and pending-until times.
 */
package com.example.a5s.ui.xml

data class PanelLocalWriteReconcileResult(
    val incomingForApply: Map<String, Any>,
    val nextLocalParams: Map<String, Any>,
    val nextPendingUntil: Map<String, Long>
)
