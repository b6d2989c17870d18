/*
 * Loads the device list for a region in two stages. First it shows a cached list, when one exists
 * and a refresh is not forced. Then it fetches fresh devices from the mock source or, after a
 * token check, from the cloud. Fresh devices are merged with local devices and published to the
 * view model, the home-screen widgets and the cache. List building and merging run on
 * Dispatchers.IO, while state updates happen in the caller's context. Each path that returns sets
 * _loading to false.
 */
package com.example.a5s.ui.xml

import android.util.Log

import com.example.a5s.R
import com.example.a5s.iot.Region
import com.example.a5s.iot.model.Device
import com.example.a5s.quec.QuecTokenGuard
import com.example.a5s.quec.QuecTokenPreflightResult
import com.example.a5s.widget.DeviceStatusWidgetProvider
import com.example.a5s.widget.DeviceStatusWidgetStore

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun DeviceListViewModel.loadDevicesJob(
    forceRefresh: Boolean,
    useMock: Boolean,
    region: Region,
) {
    // A forced refresh skips the cache read, so cacheHit is logged as a miss.
    val cached = if (forceRefresh) {
        null
    } else {
        withContext(Dispatchers.IO) { DeviceListCache.get(region.key, useMock) }
    }
    val cacheHit = cached != null
    Log.i("DeviceListDiag", "loadDevices cache=${if (cacheHit) "hit" else "miss"} cacheCount=${cached?.devices?.size ?: 0}")

    var showedCache = false
    // A cached list with no devices is logged as a hit but is not shown, so the status falls back
    // to "loading".
    if (cached != null && cached.devices.isNotEmpty()) {
        val cachedUi = withContext(Dispatchers.IO) {
            // Cached entries keep their first three fields and get the four flags after them cleared.
            mergeLocalDevices(cached.devices).map {
                it.copy(it.component1(), it.component2(), it.component3(), false, false, false, false)
            }
        }
        _devices.value = cachedUi
        _status.value = text(R.string.device_status_refreshing)
        // The mock subscription is keyed to the cached ids until the fresh list replaces them.
        if (useMock) startMockSubscription(cachedUi.map { it.id }) else stopMockSubscription()
        showedCache = true
        Log.i("DeviceListDiag", "loadDevices showing cache count=${cachedUi.size}")
    }
    if (!showedCache) _status.value = text(R.string.device_status_loading)

    val uiDevices =
        if (useMock) {
            mockDevices()
        } else {
            // Any preflight result other than Ready aborts the load. A cached list that was
            // already shown stays in _devices, but the status shows the failure reason.
            when (
                val tokenPreflight = QuecTokenGuard.ensureFreshAccessToken(
                    context = getApplication(),
                    reason = "device_list_cloud_load",
                )
            ) {
                is QuecTokenPreflightResult.Ready -> {
                    Log.i("DeviceListDiag", "loadDevices tokenPreflight ok refreshed=${tokenPreflight.refreshed}")
                }
                else -> {
                    Log.w("DeviceListDiag", "loadDevices abort: tokenPreflight=${tokenPreflight::class.simpleName} reason=${tokenPreflight.reason} showedCache=$showedCache committedCount=${_devices.value?.size ?: 0}")
                    _status.value = text(R.string.device_status_load_failed, tokenPreflight.reason)
                    stopMockSubscription()
                    _loading.value = false
                    return
                }
            }
            val cloudResult = quecDeviceRepository.getDeviceList()
            // A failed cloud call also leaves any shown cache in place; a null error message
            // becomes an empty reason.
            val cloudDevices = cloudResult.getOrElse { error ->
                Log.w("DeviceListDiag", "loadDevices abort: getDeviceList failed msg=${error.message} showedCache=$showedCache committedCount=${_devices.value?.size ?: 0}")
                _status.value = text(R.string.device_status_load_failed, error.message.orEmpty())
                stopMockSubscription()
                _loading.value = false
                return
            }
            Log.i("DeviceListDiag", "loadDevices getDeviceList ok modelCount=${cloudDevices.size}")
            withContext(Dispatchers.IO) { cloudDevices.map(::toUiDevice) }
        }
    val mergedUiDevices = withContext(Dispatchers.IO) {
        if (!useMock) {
            // BLE metadata is synced only from cloud devices, and this happens before they are
            // merged with local devices.
            syncExistingLocalBleMetadataFromCloudDevices(uiDevices)
        }
        mergeLocalDevices(uiDevices)
    }

    clearPendingParamsUiDispatch()
    // This flag is set before _devices is updated with the fresh list.
    hasFreshDeviceListForCurrentLoad = true
    _devices.value = mergedUiDevices
    val countText = text(R.string.device_list_device_count, mergedUiDevices.size)
    _status.value = countText
    DeviceStatusWidgetStore.syncAvailableDevices(getApplication(), mergedUiDevices)
    DeviceStatusWidgetProvider.refreshAll(getApplication())
    // The merged list and its count text are written back to the cache under the same region key
    // and mock flag that were used for the lookup.
    refreshCache(mergedUiDevices, region.key, useMock, countText, isManual = true)
    if (useMock) {
        startMockSubscription(mergedUiDevices.map { it.id })
    } else {
        stopMockSubscription()
    }
    _loading.value = false
    Log.i("DeviceListDiag", "loadDevices done count=${mergedUiDevices.size} showedCache=$showedCache hasFresh=$hasFreshDeviceListForCurrentLoad")
}
