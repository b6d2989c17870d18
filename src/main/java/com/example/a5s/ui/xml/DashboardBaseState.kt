/*
 * Builds the dashboard UI state by reading the current values out of the Compose state holders and
 * passing them, with the plain flags, to buildDashboardState. The call is timed with the monotonic
 * elapsed-realtime clock, so wall-clock changes do not skew the measurement.
 */
package com.example.a5s.ui.xml

import android.content.Context
import android.os.SystemClock
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import com.example.a5s.quec.CachedTsl
import com.example.a5s.ui.main.DashboardUiState
import com.example.a5s.ui.main.buildDashboardState
import com.example.a5s.ui.perf.PerformanceTrace

internal fun buildDashboardBaseState(
    context: Context?,
    resolvedDeviceName: String,
    mergedParams: Map<String, Any>,
    cachedTsl: State<CachedTsl?>,
    dashboardShowWifiStatus: Boolean,
    dashboardWifiConnected: Boolean,
    dashboardShowBleStatus: Boolean,
    dashboardBleConnected: Boolean,
    productKey: String,
    deviceKey: String,
    currentOnline: MutableState<Boolean>,
    lastReceivedMillis: MutableState<Long>,
    currentConnectionText: MutableState<String?>,
    showTotalPower: State<Boolean>,
): DashboardUiState {
    val start = SystemClock.elapsedRealtime()
    // context is force-unwrapped here, so a null context throws NullPointerException before any
    // state is built.
    val result = buildDashboardState(
        context = context!!,
        deviceName = resolvedDeviceName,
        params = mergedParams,
        cachedTsl = cachedTsl.value,
        isOnline = currentOnline.value,
        showWifiStatus = dashboardShowWifiStatus,
        wifiConnected = dashboardWifiConnected,
        showBleStatus = dashboardShowBleStatus,
        bleConnected = dashboardBleConnected,
        lastUpdateMillis = lastReceivedMillis.value,
        connectionType = currentConnectionText.value,
        showTotalPower = showTotalPower.value,
    )
    val cost = SystemClock.elapsedRealtime() - start
    // Only slow builds are reported: a 49 ms build is silent, while a 51 ms build is logged and
    // tagged with productKey/deviceKey.
    if (cost > 50L) {
        PerformanceTrace.logDuration("device_detail.build_dashboard_state.bg", cost, "$productKey/$deviceKey")
    }
    return result
}
