package com.example.a5s.ui.xml

import kotlinx.coroutines.delay

// Minimum spacing between two device params UI dispatches.
private const val DEVICE_PARAMS_UI_THROTTLE_MS = 450L

private suspend fun DeviceListViewModel.publishDeviceParamsList(elapsedMs: Long) {
    // Waits only the remainder of the throttle window, e.g. 450 - 300 elapsed = 150 ms; if already
    // past 450 ms it dispatches at once.
    delay((DEVICE_PARAMS_UI_THROTTLE_MS - elapsedMs).coerceAtLeast(0L))
    // Nothing pending means nothing to publish, and the job reference is left as it is.
    val devices = pendingParamsUiDevices ?: return
    // Cleared before dispatching so a later update can schedule a fresh job.
    paramsUiDispatchJob = null
    dispatchPendingParamsUiList(devices)
}
