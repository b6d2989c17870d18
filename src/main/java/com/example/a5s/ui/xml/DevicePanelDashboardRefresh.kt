/*
 * Compares the newly built dashboard snapshot with the previous one kept in shared state. It
 * always bumps an overall refresh counter, and it also bumps one counter for each dashboard part
 * whose inputs changed. It is typed as a suspending function of a CoroutineScope, which it
 * ignores. Storing the snapshot at the end makes the next run compare against this one.
 */
package com.example.a5s.ui.xml

import androidx.compose.runtime.MutableState
import com.example.a5s.ui.perf.PerformanceTrace
import kotlinx.coroutines.CoroutineScope

/** 仪表盘快照变化时，按变化的部分累加性能计数，并记住本次快照。 */
private class DevicePanelDashboardRefresh(private val dashboardPerfSnapshot: DashboardPerfSnapshot, private val lastDashboardPerfSnapshot: MutableState<DashboardPerfSnapshot?>) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        PerformanceTrace.incrementCounter("device_detail.dashboard.refresh")
        // A null previous snapshot, as on the first run, makes every condition below true, so that
        // run increments all nine part counters; identical snapshots increment only the overall
        // counter.
        val snapshot = lastDashboardPerfSnapshot.value
        // The ring depends on both battery percent and charging, so going from 80% charging to 80%
        // not charging bumps ring but not percent.
        if (snapshot == null || snapshot.batteryPercent != dashboardPerfSnapshot.batteryPercent || snapshot.ringCharging != dashboardPerfSnapshot.ringCharging) {
            PerformanceTrace.incrementCounter("device_detail.dashboard.ring.refresh")
        }
        if (snapshot == null || snapshot.batteryPercent != dashboardPerfSnapshot.batteryPercent) {
            PerformanceTrace.incrementCounter("device_detail.dashboard.percent.refresh")
        }
        if (snapshot == null || snapshot.remainTimeText != dashboardPerfSnapshot.remainTimeText) {
            PerformanceTrace.incrementCounter("device_detail.dashboard.remain.refresh")
        }
        // Each flow node counts when either its text or its active flag changes.
        if (snapshot == null || snapshot.pvDcText != dashboardPerfSnapshot.pvDcText || snapshot.pvDcActive != dashboardPerfSnapshot.pvDcActive) {
            PerformanceTrace.incrementCounter("device_detail.dashboard.node.pvdc.refresh")
        }
        if (snapshot == null || snapshot.acInText != dashboardPerfSnapshot.acInText || snapshot.acInActive != dashboardPerfSnapshot.acInActive) {
            PerformanceTrace.incrementCounter("device_detail.dashboard.node.ac_input.refresh")
        }
        if (snapshot == null || snapshot.dcOutText != dashboardPerfSnapshot.dcOutText || snapshot.dcOutActive != dashboardPerfSnapshot.dcOutActive) {
            PerformanceTrace.incrementCounter("device_detail.dashboard.node.dc_output.refresh")
        }
        if (snapshot == null || snapshot.acOutText != dashboardPerfSnapshot.acOutText || snapshot.acOutActive != dashboardPerfSnapshot.acOutActive) {
            PerformanceTrace.incrementCounter("device_detail.dashboard.node.ac_output.refresh")
        }
        // Switch counters also fire when only the loading flag flips, for example enabled stays
        // true while loading goes from false to true.
        if (snapshot == null || snapshot.dcOutputEnabled != dashboardPerfSnapshot.dcOutputEnabled || snapshot.dcOutputLoading != dashboardPerfSnapshot.dcOutputLoading) {
            PerformanceTrace.incrementCounter("device_detail.dashboard.switch.dc.refresh")
        }
        if (snapshot == null || snapshot.acOutputEnabled != dashboardPerfSnapshot.acOutputEnabled || snapshot.acOutputLoading != dashboardPerfSnapshot.acOutputLoading) {
            PerformanceTrace.incrementCounter("device_detail.dashboard.switch.ac.refresh")
        }
        // This write comes after the previous value was copied into snapshot; moving it above that
        // read would make every comparison see equal values and count nothing but the overall
        // refresh.
        lastDashboardPerfSnapshot.value = dashboardPerfSnapshot
    }
}
