/*
 * Immutable dashboard values: battery percent, charging state, remaining-time text, per-port text
 * with active flags, and DC/AC output enabled and loading flags.
 */
package com.example.a5s.ui.xml

internal data class DashboardPerfSnapshot(
    val batteryPercent: Int,
    val ringCharging: Boolean,
    val remainTimeText: String,
    val pvDcText: String,
    val pvDcActive: Boolean,
    val acInText: String,
    val acInActive: Boolean,
    val dcOutText: String,
    val dcOutActive: Boolean,
    val acOutText: String,
    val acOutActive: Boolean,
    val dcOutputEnabled: Boolean,
    val dcOutputLoading: Boolean,
    val acOutputEnabled: Boolean,
    val acOutputLoading: Boolean
)
