/*
 * Keeps the device list screen's state, a list of devices plus a status text and a loading flag,
 * exposed as LiveData. Lists come from one of three sources: the guest-visible local BLE store, a
 * fixed mock set fed by a mock update stream, or the cloud repository. Cloud and mock lists are
 * merged with locally stored BLE records. After a list is loaded, three kinds of update keep it
 * current. Channel online states apply at once, except an online-to-offline drop, which waits out
 * a debounce. Mock status updates apply at once. Parameter updates are buffered in
 * pendingParamsUiDevices and published at most once per throttle window. Every update path reads
 * the list through currentDevicesSnapshot, so it builds on buffered, unpublished changes. Every
 * direct write to _devices first clears that buffer. Each published list is also written to
 * DeviceListCache and pushed to the home-screen widgets.
 */
package com.example.a5s.ui.xml

import android.app.Application
import android.os.SystemClock
import android.util.Log
import androidx.annotation.StringRes
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.example.a5s.R
import com.example.a5s.i18n.localizedText
import com.example.a5s.iot.Region
import com.example.a5s.iot.model.Device
import com.example.a5s.iot.model.DeviceStatusUpdate
import com.example.a5s.iot.model.PreferredTransport
import com.example.a5s.iot.mqtt.MockMqttManager
import com.example.a5s.iot.mqtt.MqttManager
import com.example.a5s.quec.DeviceParamsCacheStore
import com.example.a5s.quec.QuecDeviceRepository
import com.example.a5s.ui.perf.PerformanceTrace
import com.example.a5s.widget.DeviceControlWidgetProvider
import com.example.a5s.widget.DeviceStatusWidgetProvider
import com.example.a5s.widget.DeviceStatusWidgetStore
import com.google.gson.Gson
import com.galrenex.basic.common.entity.QuecDeviceModel
import com.galrenex.sdk.iot.channel.kit.chanel.bean.QuecDeviceStatus
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch

class DeviceListViewModel(app: Application) : AndroidViewModel(app) {
    /**
     * Cache key used instead of a region key while the session is in guest mode, always with
     * useMock false.
     */
    private val guestCacheKey = "__guest__"
    private val quecDeviceRepository = QuecDeviceRepository()
    private val mockMqttManager = MockMqttManager()
    private val gson: Gson = Gson()

    /**
     * Handle for the collector of the mock update stream; the collector is cancelled before a new
     * one starts, so at most one runs.
     */
    private var mockCollectJob: Job? = null
    /**
     * Running loadDevices coroutine, kept so that a newer load or loadGuestDevices can cancel it
     * before a stale result lands.
     */
    private var deviceLoadJob: Job? = null
    /**
     * At most one delayed params dispatch is scheduled at a time; later params updates only
     * replace the buffered list it will publish.
     */
    private var paramsUiDispatchJob: Job? = null
    /**
     * Newest params-merged list not yet published to _devices; null when nothing is buffered.
     */
    private var pendingParamsUiDevices: List<Device>? = null
    /**
     * elapsedRealtime of the last params dispatch; starting at 0 usually lets the first params
     * update dispatch at once.
     */
    private var lastParamsUiDispatchAtMillis = 0L

    private val mqttManager = MqttManager()
    private val _devices = MutableLiveData<List<Device>>(emptyList())
    val devices: LiveData<List<Device>> = _devices
    private val _status = MutableLiveData("")
    val status: LiveData<String> = _status
    private val _loading = MutableLiveData(false)
    val loading: LiveData<Boolean> = _loading
    /**
     * True only once the cloud list of the latest loadDevices call has arrived. It is reset when a
     * load starts and when a load fails, and the mock and guest paths never set it.
     */
    var hasFreshDeviceListForCurrentLoad = false
        private set
    /**
     * One debounced offline job per channel key, keyed exactly as the key arrived in the state
     * map.
     */
    private val pendingOfflineJobs: MutableMap<String, Job> = HashMap()

    private fun text(@StringRes resId: Int, vararg args: Any): String = localizedText(resId, *args)

    /**
     * Runs synchronously on the caller's thread. It first cancels any cloud load, mock feed and
     * buffered params list, so none of them can overwrite the guest list afterwards.
     */
    fun loadGuestDevices(forceRefresh: Boolean = false) {
        Log.i(DIAG_TAG, "loadGuestDevices start forceRefresh=$forceRefresh")
        deviceLoadJob?.cancel()
        deviceLoadJob = null
        _loading.value = true
        stopMockSubscription()
        clearPendingParamsUiDispatch()

        // Guest mode shows only locally stored BLE devices marked visible for guests, each forced
        // to local-only with BLE as its transport.
        val visibleDevices = LocalBleDeviceStore.listGuestVisible().map { localDevice ->
            LocalBleDeviceStore.toDevice(localDevice).copy(
                isLocalBleOnly = true,
                preferredTransport = PreferredTransport.BLE
            )
        }
        val status = if (visibleDevices.isEmpty()) {
            text(R.string.device_list_guest_empty_status)
        } else {
            text(R.string.device_list_guest_status_with_count, visibleDevices.size)
        }
        _devices.value = visibleDevices
        _status.value = status
        // Saved under the guest key with useMock false, the same entry refreshCache writes to
        // later while guest mode is on.
        DeviceListCache.save(guestCacheKey, false, visibleDevices, status)
        _loading.value = false
        Log.i(DIAG_TAG, "loadGuestDevices done count=${visibleDevices.size} status=$status")
    }

    fun loadDevices(region: Region, token: String, useMock: Boolean, forceRefresh: Boolean = false) {
        Log.i(
            DIAG_TAG,
            "loadDevices start region=${region.key} useMock=$useMock forceRefresh=$forceRefresh tokenLen=${token.length}",
        )
        // The new load replaces the old job; invokeOnCompletion below clears the field only if no
        // newer load has taken its place.
        deviceLoadJob?.cancel()
        hasFreshDeviceListForCurrentLoad = false
        _loading.value = true
        clearPendingParamsUiDispatch()
        val loadJob = viewModelScope.launch {
            // A cache hit puts the stored list on screen at once, but the load still goes on to
            // the mock or cloud source below; forceRefresh skips the cache entirely.
            val cached = if (forceRefresh) null else DeviceListCache.get(region.key, useMock)
            if (cached != null) {
                val cachedDevices = mergeLocalDevices(cached.devices)
                _devices.value = cachedDevices
                _status.value = cached.status
                // The cached devices are merged with the current local BLE records and written
                // back, so the cache takes on any local transport or address changes.
                refreshCache(cachedDevices, region.key, useMock, cached.status, persist = true)
                syncWidgetSnapshot(cachedDevices)
                syncExistingLocalBleMetadataFromCloudDevices(cached.devices)
                Log.i(DIAG_TAG, "loadDevices cache hit region=${region.key} useMock=$useMock count=${cachedDevices.size}")
            }

            // A blank region key is treated like mock mode.
            if (useMock || region.key.isBlank()) {
                startMockSubscription(mockDevices().map { it.id })
                val localDevices = mergeLocalDevices(mockDevices())
                val status = text(R.string.device_list_mock_status)
                // A list already on screen, for example from a cache hit, is kept as it is, along
                // with its status. The mock status is still written into the cache entry for that
                // list. With nothing shown, the two mock devices merged with local records are
                // published.
                val hasExistingDevices = _devices.value.orEmpty().isNotEmpty()
                val visibleDevices = if (hasExistingDevices) {
                    _devices.value.orEmpty()
                } else {
                    localDevices
                }
                if (!hasExistingDevices) {
                    _devices.value = visibleDevices
                    _status.value = status
                }
                refreshCache(visibleDevices, region.key, useMock, status, persist = true)
                syncWidgetSnapshot(visibleDevices)
                _loading.value = false
                Log.i(
                    DIAG_TAG,
                    "loadDevices takeover reason=empty-session mockCount=${localDevices.size} visibleCount=${visibleDevices.size}",
                )
                Log.i(DIAG_TAG, "loadDevices done source=mock count=${localDevices.size} status=$status")
                return@launch
            }

            // Stops any mock feed started by an earlier mock load, so mock updates cannot touch
            // the cloud list.
            stopMockSubscription()
            quecDeviceRepository
                .getDeviceList()
                .onSuccess { loadedDevices ->
                    hasFreshDeviceListForCurrentLoad = true
                    val ui = loadedDevices.map { device -> device.toUiDevice() }
                    val mergedDevices = mergeLocalDevices(ui)
                    val status = text(R.string.device_list_cloud_status)
                    // A params list buffered while this loaded was built on the old list (e.g. the old
                    // preferred transport); it would put that list back, and this one holds its params.
                    clearPendingParamsUiDispatch()
                    _devices.value = mergedDevices
                    _status.value = status
                    refreshCache(mergedDevices, region.key, useMock, status, persist = true)
                    syncWidgetSnapshot(mergedDevices)
                    // Receives the unmerged cloud list, so local records are refreshed from cloud
                    // names and models, not from values the local store itself just supplied.
                    syncExistingLocalBleMetadataFromCloudDevices(ui)
                    Log.i(DIAG_TAG, "loadDevices done source=cloud count=${mergedDevices.size} status=$status")
                }
                .onFailure { error ->
                    PerformanceTrace.incrementCounter("device_list.vm.load_failure")
                    hasFreshDeviceListForCurrentLoad = false
                    val status = text(R.string.device_list_refresh_failed)
                    _status.value = status
                    // On failure the list already shown is kept. Persist is off when that list is
                    // empty, so a failure with nothing loaded does not persist an empty list.
                    val merged = _devices.value ?: mergeLocalDevices(emptyList())
                    _devices.value = merged
                    refreshCache(merged, region.key, useMock, status, persist = merged.isNotEmpty())
                    syncWidgetSnapshot(merged)
                    Log.w(
                        DIAG_TAG,
                        "loadDevices failed region=${region.key} useMock=$useMock error=${error.message}",
                        error,
                    )
                }
            _loading.value = false
        }
        deviceLoadJob = loadJob
        loadJob.invokeOnCompletion {
            // Identity check: if a newer loadDevices has already stored its job, this completion
            // must not null out the newer one.
            if (deviceLoadJob === loadJob) {
                deviceLoadJob = null
            }
        }
    }

    /**
     * Null or blank channel ids are ignored; a single change goes through the same debounce rules
     * as a batch.
     */
    fun onChannelStateChanged(channelId: String?, onlineState: Int) {
        if (channelId.isNullOrBlank()) {
            return
        }
        onChannelStatesRefreshed(mapOf(channelId to onlineState))
    }

    /**
     * Each channel state is checked against the device it matches before it is applied. A positive
     * state, or any state for a device not online on any transport, applies at once and cancels a
     * pending offline job. A zero or negative state for a device that is online waits
     * ONLINE_TO_OFFLINE_DEBOUNCE_MS. Example: an online device reports 0, then reports a positive
     * state 1 s later. The offline job is cancelled and the device never flickers offline. With no
     * second report, the 0 applies after 4 s.
     */
    fun onChannelStatesRefreshed(statesByChannelId: Map<String, Int>) {
        if (statesByChannelId.isEmpty()) {
            return
        }
        val current = currentDevicesSnapshot()
        if (current.isEmpty()) {
            return
        }

        val immediateUpdates = HashMap<String, Int>(statesByChannelId.size)
        val delayedOfflineUpdates = HashMap<String, Int>()
        statesByChannelId.forEach { (channelId, onLineState) ->
            val targetDevice = current.firstOrNull { device -> deviceMatchesChannelKey(device, channelId) }
            // A key that matches no device counts as not online and is applied at once;
            // applyChannelStatesNow then finds nothing to change.
            val hadOnlineState = targetDevice?.let { device ->
                device.online || device.wifiOnline || device.wsOnline || device.bleOnline
            } ?: false
            if (onLineState > 0 || !hadOnlineState) {
                pendingOfflineJobs.remove(channelId)?.cancel()
                immediateUpdates[channelId] = onLineState
            } else {
                delayedOfflineUpdates[channelId] = onLineState
            }
        }

        if (immediateUpdates.isNotEmpty()) {
            applyChannelStatesNow(immediateUpdates)
        }

        delayedOfflineUpdates.forEach { (channelId, onLineState) ->
            pendingOfflineJobs.remove(channelId)?.cancel()
            pendingOfflineJobs[channelId] = viewModelScope.launch {
                delay(ONLINE_TO_OFFLINE_DEBOUNCE_MS)
                // The job removes its own entry before applying, so the map holds only jobs still
                // waiting.
                pendingOfflineJobs.remove(channelId)
                applyChannelStatesNow(mapOf(channelId to onLineState))
            }
        }
    }

    /**
     * Returns true when the rename is handled, even if the name is unchanged. It needs a trimmed,
     * non-blank name and either both keys or a channel id. Otherwise, and whenever the list is
     * empty, it returns false.
     */
    fun onDeviceNameUpdated(
        productKey: String?,
        deviceKey: String?,
        channelId: String?,
        renamedName: String,
    ): Boolean {
        val normalizedName = renamedName.trim()
        if (normalizedName.isBlank()) {
            return false
        }
        val hasIdentity = !productKey.isNullOrBlank() && !deviceKey.isNullOrBlank()
        val hasChannelIdentity = !channelId.isNullOrBlank()
        if (!hasIdentity && !hasChannelIdentity) {
            return false
        }

        val currentDevices = currentDevicesSnapshot()
        if (currentDevices.isEmpty()) {
            return false
        }
        val result = applyDeviceRenameUpdate(
            devices = currentDevices,
            productKey = productKey,
            deviceKey = deviceKey,
            channelId = channelId,
            renamedName = normalizedName,
            gson = gson,
        )
        if (!result.handled) {
            return false
        }
        // The same list instance back means nothing changed, so nothing is published.
        if (result.devices === currentDevices) {
            return true
        }

        // A buffered params list still holds the old name; dispatching it later would undo the
        // rename.
        clearPendingParamsUiDispatch()
        _devices.value = result.devices
        refreshCache(result.devices, status = _status.value.orEmpty())
        syncWidgetSnapshot(result.devices)
        return true
    }

    /**
     * Reads the state as a bitmask of transports. Overall online is simply state > 0. Local
     * BLE-only devices are never marked Wi-Fi or WS online, whatever bits are set. A device with
     * no entry in the map is returned unchanged.
     */
    private fun applyChannelStatesNow(statesByChannelId: Map<String, Int>) {
        val current = currentDevicesSnapshot()
        if (current.isEmpty()) {
            return
        }

        var hasChanges = false
        val updated = current.map { device ->
            val onLineState = findChannelState(statesByChannelId, device) ?: return@map device
            val bleOnline = hasOnlineStatus(onLineState, QuecDeviceStatus.Type.BLE)
            val next = device.copy(
                online = onLineState > 0,
                wifiOnline = if (device.isLocalBleOnly) false else hasOnlineStatus(onLineState, QuecDeviceStatus.Type.WIFI),
                wsOnline = if (device.isLocalBleOnly) false else hasOnlineStatus(onLineState, QuecDeviceStatus.Type.WS),
                bleOnline = bleOnline,
            )
            if (next != device) {
                hasChanges = true
            }
            next
        }

        if (hasChanges) {
            PerformanceTrace.incrementCounter("device_list.vm.channel_state_batch")
            publishImmediateDeviceList(updated)
        }
    }

    /**
     * A channel key may be the device id, its channelId, or its productKey_deviceKey pair.
     */
    private fun deviceMatchesChannelKey(device: Device, channelId: String): Boolean {
        return device.id == channelId ||
            device.channelId == channelId ||
            deviceIdentityKey(device.productKey, device.deviceKey) == channelId
    }

    /**
     * The update is matched by productKey and deviceKey when both are given, and by channel id
     * only when both keys are blank. Incoming params are merged over the device's params. Their
     * timestamp comes from DeviceParamsCacheStore when that store has one, otherwise from the
     * current time. An update arriving over the BLE channel type marks the device BLE-online even
     * when params are empty, and an empty update keeps the old timestamp. The result is published
     * through the throttled path.
     */
    fun onDeviceParamsUpdated(
        channelId: String?,
        channelTypeValue: Int?,
        productKey: String?,
        deviceKey: String?,
        params: Map<String, Any>,
    ) {
        // Channel type 3 is the BLE channel; an update over it marks the device BLE-online.
        val isBleChannelType = channelTypeValue == 3
        val shouldForceBleOnline = isBleChannelType
        if (params.isEmpty() && !shouldForceBleOnline) {
            return
        }
        val current = currentDevicesSnapshot()
        if (current.isEmpty()) {
            return
        }

        val updated = current.map { device ->
            if (!matchesDeviceParamsUpdate(device, channelId, productKey, deviceKey)) {
                return@map device
            }
            val mergedParams = if (params.isEmpty()) {
                device.params
            } else {
                // Map addition: incoming keys replace existing values and all other keys are kept.
                device.params + params
            }
            val receivedAtMillis = if (params.isEmpty()) {
                device.lastParamsUpdateMillis
            } else {
                val localProductKey = device.productKey
                val localDeviceKey = device.deviceKey
                val cacheTimestamp = localProductKey
                    ?.let { pk ->
                        localDeviceKey?.let { dk ->
                            DeviceParamsCacheStore.receivedAtMillis(pk, dk)
                        }
                    }
                cacheTimestamp ?: System.currentTimeMillis()
            }
            device.copy(
                online = if (shouldForceBleOnline) true else device.online,
                bleOnline = if (shouldForceBleOnline) true else device.bleOnline,
                params = mergedParams,
                lastParamsUpdateMillis = receivedAtMillis,
            )
        }
        publishDeviceParamsList(updated)
    }

    private fun startMockSubscription(deviceIds: List<String>) {
        // Stopping first keeps one collector and one mock stream; collectLatest drops a pending
        // update when a newer one arrives.
        stopMockSubscription()
        mockMqttManager.start(deviceIds)
        mockCollectJob = viewModelScope.launch {
            mockMqttManager.updates.collectLatest { update ->
                applyUpdate(update)
            }
        }
    }

    private fun stopMockSubscription() {
        mockCollectJob?.cancel()
        mockCollectJob = null
        mockMqttManager.stop()
    }

    /**
     * Matches by device id only. A null online value keeps the current WS state, and overall
     * online is recomputed from the Wi-Fi, WS and BLE flags. Example: Wi-Fi false, BLE false and
     * an update with online false leaves the device offline. The timestamp moves only when the
     * update carries params.
     */
    internal fun applyUpdate(update: DeviceStatusUpdate) {
        val current = currentDevicesSnapshot()
        if (current.isEmpty()) {
            return
        }

        val updated = current.map { device ->
            if (device.id != update.deviceId) {
                return@map device
            }
            val isWs = update.online ?: device.wsOnline
            val mergedParams = update.params?.let { device.params + it } ?: device.params
            device.copy(
                online = device.wifiOnline || isWs || device.bleOnline,
                wsOnline = isWs,
                params = mergedParams,
                lastParamsUpdateMillis = if (update.params.isNullOrEmpty()) {
                    device.lastParamsUpdateMillis
                } else {
                    System.currentTimeMillis()
                },
            )
        }
        publishImmediateDeviceList(updated)
    }

    /**
     * Cancels the load, the mock feed and the throttled dispatch; pending offline jobs live in
     * viewModelScope, which the framework cancels when the model is cleared.
     */
    override fun onCleared() {
        deviceLoadJob?.cancel()
        deviceLoadJob = null
        stopMockSubscription()
        clearPendingParamsUiDispatch()
        super.onCleared()
    }

    /**
     * The buffered params list takes precedence. Without that, a second params update inside the
     * throttle window would be built on the old published list and drop the first one.
     */
    private fun currentDevicesSnapshot(): List<Device> {
        return pendingParamsUiDevices ?: _devices.value.orEmpty()
    }

    /**
     * Callers build the list from currentDevicesSnapshot, so it already includes any buffered
     * params. Clearing the buffer before the write therefore loses nothing.
     */
    private fun publishImmediateDeviceList(updated: List<Device>) {
        if (!hasListChanged(updated)) {
            return
        }
        clearPendingParamsUiDispatch()
        // Set at once on the main thread, where the activity hands every channel update, so the next
        // update builds on this list; the cache write is not persisted to disk for these frequent
        // changes.
        _devices.value = updated
        refreshCache(updated, status = _status.value.orEmpty(), persist = false)
        syncWidgetSnapshot(updated)
    }

    /**
     * Throttles params-driven publishes to one per DEVICE_PARAMS_UI_THROTTLE_MS. Example: the last
     * dispatch was at t=1000 and an update comes at t=1200. Only 200 ms have passed, so a job is
     * scheduled for 250 ms later. An update at t=1300 just replaces the buffer, and at t=1450 the
     * newest buffered list is published.
     */
    private fun publishDeviceParamsList(updated: List<Device>) {
        if (!hasListChanged(updated)) {
            return
        }

        pendingParamsUiDevices = updated
        val elapsedSinceDispatch = SystemClock.elapsedRealtime() - lastParamsUiDispatchAtMillis
        if (elapsedSinceDispatch >= DEVICE_PARAMS_UI_THROTTLE_MS) {
            dispatchPendingParamsUiList(updated)
            return
        }
        if (paramsUiDispatchJob != null) {
            return
        }

        paramsUiDispatchJob = viewModelScope.launch {
            delay(DEVICE_PARAMS_UI_THROTTLE_MS - elapsedSinceDispatch)
            paramsUiDispatchJob = null
            // Reads the buffer when the delay ends, not the list captured when the job was
            // scheduled, so the newest update wins.
            pendingParamsUiDevices?.let { pending -> dispatchPendingParamsUiList(pending) }
        }
    }

    /**
     * Publishes the buffer merged onto the committed list. If that changes nothing, the buffer is
     * dropped without moving the dispatch timestamp.
     */
    private fun dispatchPendingParamsUiList(updated: List<Device>) {
        val mergedList = mergePendingParamsWithCommittedDevices(updated)
        if (!hasCommittedListChanged(mergedList)) {
            pendingParamsUiDevices = null
            return
        }
        lastParamsUiDispatchAtMillis = SystemClock.elapsedRealtime()
        pendingParamsUiDevices = null
        _devices.value = mergedList
        refreshCache(mergedList, status = _status.value.orEmpty(), persist = false)
        syncWidgetSnapshot(mergedList)
    }

    private suspend fun publishDeviceParamsList(elapsedMs: Long) {
        delay((DEVICE_PARAMS_UI_THROTTLE_MS - elapsedMs).coerceAtLeast(0L))
        val devices = pendingParamsUiDevices ?: return
        paramsUiDispatchJob = null
        dispatchPendingParamsUiList(devices)
    }

    /**
     * When the committed list has the same devices in the same order, the pending list is used as
     * it is. If a load or rename replaced the list after the buffer was built, only the online
     * flags, params and timestamp are copied onto the committed devices. Names, transports and
     * membership then come from the newer list, and devices missing from the buffer are left
     * untouched.
     */
    private fun mergePendingParamsWithCommittedDevices(updated: List<Device>): List<Device> {
        val committed = _devices.value.orEmpty()
        if (committed.isEmpty()) {
            return updated
        }
        val updatedKeys = updated.map { device -> deviceIdentityKey(device) }
        val committedKeys = committed.map { device -> deviceIdentityKey(device) }
        if (updatedKeys == committedKeys) {
            return updated
        }

        val updatedByIdentity = updated.associateBy { device -> deviceIdentityKey(device) }
        return committed.map { device ->
            val pendingDevice = updatedByIdentity[deviceIdentityKey(device)] ?: return@map device
            device.copy(
                online = pendingDevice.online,
                wifiOnline = pendingDevice.wifiOnline,
                wsOnline = pendingDevice.wsOnline,
                bleOnline = pendingDevice.bleOnline,
                params = pendingDevice.params,
                lastParamsUpdateMillis = pendingDevice.lastParamsUpdateMillis,
            )
        }
    }

    private fun syncWidgetSnapshot(devices: List<Device>) {
        // Widget failures are swallowed so they cannot break a list update.
        runCatching {
            DeviceStatusWidgetStore.syncAvailableDevices(getApplication(), devices)
            DeviceStatusWidgetProvider.refreshAll(getApplication())
            DeviceControlWidgetProvider.refreshAll(getApplication())
        }
    }

    private fun clearPendingParamsUiDispatch() {
        paramsUiDispatchJob?.cancel()
        paramsUiDispatchJob = null
        pendingParamsUiDevices = null
    }

    /**
     * Guest mode always writes to the guest entry. Otherwise the region comes from the argument or
     * the session, and with neither nothing is saved. Persisted writes run on the IO dispatcher in
     * the background; non-persisted writes run inline.
     */
    private fun refreshCache(
        devices: List<Device>,
        regionKey: String? = null,
        useMock: Boolean? = null,
        status: String = _status.value.orEmpty(),
        persist: Boolean = true,
    ) {
        if (SessionStore.isGuestMode()) {
            DeviceListCache.save(guestCacheKey, false, devices, status, persist)
            return
        }
        val cacheRegionKey = regionKey ?: SessionStore.region?.key ?: return
        val cacheUseMock = useMock ?: SessionStore.useMock
        if (!persist) {
            DeviceListCache.save(cacheRegionKey, cacheUseMock, devices, status, false)
            return
        }
        viewModelScope.launch(Dispatchers.IO) {
            DeviceListCache.save(cacheRegionKey, cacheUseMock, devices, status, true)
        }
    }

    /**
     * Two fixed demo devices, one online over WS and one offline.
     */
    private fun mockDevices(): List<Device> {
        return listOf(
            Device(
                id = "dev-001",
                name = "F5000LFP_BD64",
                model = "F5000LFP",
                online = true,
                wsOnline = true,
                productKey = "PK-DEMO-001",
                deviceKey = "DK-DEMO-001",
                wifiProvisioned = true,
                params = mapOf("battery_percentage" to 87),
            ),
            Device(
                id = "dev-002",
                name = "E3800LFP_13A6",
                model = "E3800LFP",
                online = false,
                wifiOnline = false,
                productKey = "PK-DEMO-002",
                deviceKey = "DK-DEMO-002",
                wifiProvisioned = true,
                params = mapOf("battery_percentage" to 42),
            ),
        )
    }

    /**
     * Blank keys count as missing. The product and device keys fall back to the alternate pk and
     * dk fields. The id is channelId, else deviceKey, else the empty string. Example: productKey
     * blank, pk "P1", dk "D1" and no channel id give id "D1" and key pair P1/D1. Cached params are
     * overridden by the model's extras. A pure-BLE device reports its online state as BLE, any
     * other device as WS. A local record's transport wins unless it is AUTO; otherwise pure-BLE
     * devices get BLE and all others AUTO.
     */
    private fun QuecDeviceModel.toUiDevice(): Device {
        val pk = productKey?.takeIf { it.isNotBlank() } ?: this.pk?.takeIf { it.isNotBlank() }
        val dk = deviceKey?.takeIf { it.isNotBlank() } ?: this.dk?.takeIf { it.isNotBlank() }
        val cid = channelId?.takeIf { it.isNotBlank() }
        val fallback = cid ?: dk.orEmpty()
        val resolvedName = deviceName?.takeIf { it.isNotBlank() }
            ?: productName?.takeIf { it.isNotBlank() }
            ?: fallback
        val resolvedProduct = productName?.takeIf { it.isNotBlank() }
            ?: pk
            ?: "Unknown"

        val statusOnline = onlineStatus > 0
        val paramsCache = if (pk != null && dk != null) {
            DeviceParamsCacheStore.get(pk, dk)
        } else {
            null
        }
        val cachedParams = paramsCache?.params.orEmpty()
        val modelParams = extras?.toMap().orEmpty()
        val mergedParams = cachedParams + modelParams
        val localDevice = if (pk != null && dk != null) {
            LocalBleDeviceStore.getForCurrentRegion(pk, dk)
        } else {
            null
        }
        val deviceIsPureBle = isPureBleDevice(this)
        val deviceWsOnline = if (!deviceIsPureBle) statusOnline else false
        val deviceBleOnline = deviceIsPureBle && statusOnline
        val deviceLastUpdateMillis = paramsCache?.effectiveFreshnessAtMillis()

        return Device(
            id = fallback,
            name = resolvedName,
            model = resolvedProduct,
            online = statusOnline,
            wsOnline = deviceWsOnline,
            bleOnline = deviceBleOnline,
            productKey = pk,
            deviceKey = dk,
            channelId = cid,
            params = mergedParams,
            lastParamsUpdateMillis = deviceLastUpdateMillis,
            rawDeviceJson = gson.toJson(this),
            isLocalBleOnly = deviceIsPureBle,
            wifiProvisioned = !deviceIsPureBle,
            supportsWifiProvisioning = if (!deviceIsPureBle && localDevice != null) {
                localDevice.supportsWifiProvisioning
            } else {
                false
            },
            isCloudBacked = true,
            preferredTransport = localDevice?.preferredTransport?.takeIf { it != PreferredTransport.AUTO }
                ?: if (deviceIsPureBle) PreferredTransport.BLE else PreferredTransport.AUTO,
            bleAddress = localDevice?.address,
            pairDeviceJson = localDevice?.pairDeviceJson,
            shareCode = shareCode?.takeIf { it.isNotBlank() },
        )
    }

    /**
     * Drops devices that are local-only and not cloud-backed, then overlays the local BLE record
     * matched by productKey_deviceKey. A local transport other than AUTO wins, as do a non-blank
     * local address and non-null pairing JSON. Local records without a cloud match are not added.
     * Local records with blank keys map to an empty key that no cloud device can match.
     */
    private fun mergeLocalDevices(cloudDevices: List<Device>): List<Device> {
        val visibleCloudDevices = cloudDevices.filter { device -> device.isCloudBacked || !device.isLocalBleOnly }
        val localDevices = LocalBleDeviceStore.listForCurrentRegion()
        if (localDevices.isEmpty()) {
            return visibleCloudDevices
        }

        val localDevicesByKey = localDevices.associateBy { device ->
            deviceIdentityKey(device.productKey, device.deviceKey).orEmpty()
        }
        return visibleCloudDevices.map { cloudDevice ->
            val identityKey = deviceIdentityKey(cloudDevice.productKey, cloudDevice.deviceKey)
            val localDevice = identityKey?.let { localDevicesByKey[it] } ?: return@map cloudDevice
            cloudDevice.copy(
                preferredTransport = localDevice.preferredTransport.takeIf { it != PreferredTransport.AUTO }
                    ?: cloudDevice.preferredTransport,
                bleAddress = localDevice.address.ifBlank { cloudDevice.bleAddress.orEmpty() },
                pairDeviceJson = localDevice.pairDeviceJson ?: cloudDevice.pairDeviceJson,
            )
        }
    }

    /**
     * Only updates local records that already exist and never adds new ones. Name, model and raw
     * JSON come from the cloud when present. Wi-Fi provisioning is ORed. Address, pairing JSON,
     * transport and guest visibility stay local.
     */
    private fun syncExistingLocalBleMetadataFromCloudDevices(cloudDevices: List<Device>) {
        val existingLocalDevices = LocalBleDeviceStore.listForCurrentRegion()
        val existingLocalDevicesByKey = existingLocalDevices.associateBy { device ->
            deviceIdentityKey(device.productKey, device.deviceKey).orEmpty()
        }
        if (existingLocalDevicesByKey.isEmpty()) {
            return
        }

        cloudDevices.forEach { cloudDevice ->
            val identityKey = deviceIdentityKey(cloudDevice.productKey, cloudDevice.deviceKey) ?: return@forEach
            val localDevice = existingLocalDevicesByKey[identityKey] ?: return@forEach
            LocalBleDeviceStore.upsert(
                LocalBleDevice(
                    productKey = localDevice.productKey,
                    deviceKey = localDevice.deviceKey,
                    name = cloudDevice.name.ifBlank { localDevice.name },
                    model = cloudDevice.model.ifBlank { localDevice.model },
                    address = localDevice.address,
                    rawDeviceJson = cloudDevice.rawDeviceJson ?: localDevice.rawDeviceJson,
                    wifiProvisioned = cloudDevice.wifiProvisioned || localDevice.wifiProvisioned,
                    supportsWifiProvisioning = localDevice.supportsWifiProvisioning,
                    pairDeviceJson = localDevice.pairDeviceJson,
                    preferredTransport = localDevice.preferredTransport,
                    visibleInGuestMode = localDevice.visibleInGuestMode,
                )
            )
        }
    }

    private fun hasListChanged(updated: List<Device>): Boolean {
        val current = currentDevicesSnapshot()
        // Element-by-element equals against the working snapshot, which includes buffered params.
        return current.size != updated.size || current.indices.any { index -> current[index] != updated[index] }
    }

    private fun hasCommittedListChanged(updated: List<Device>): Boolean {
        val current = _devices.value.orEmpty()
        // Same comparison, but against the published list only, used to decide whether a buffered
        // dispatch would change anything visible.
        return current.size != updated.size || current.indices.any { index -> current[index] != updated[index] }
    }

    private fun matchesDeviceParamsUpdate(
        device: Device,
        channelId: String?,
        productKey: String?,
        deviceKey: String?,
    ): Boolean {
        // Both keys given: match on both. Both blank with a channel id: match the id in any of its
        // three forms. Any other mix matches nothing.
        return when {
            !productKey.isNullOrBlank() && !deviceKey.isNullOrBlank() -> {
                device.productKey == productKey && device.deviceKey == deviceKey
            }

            productKey.isNullOrBlank() && deviceKey.isNullOrBlank() && !channelId.isNullOrBlank() -> {
                device.channelId == channelId ||
                    deviceIdentityKey(device.productKey, device.deviceKey) == channelId ||
                    device.id == channelId
            }

            else -> false
        }
    }

    private fun findChannelState(statesByChannelId: Map<String, Int>, device: Device): Int? {
        // Lookup order is device id, then channelId, then productKey_deviceKey; the first hit
        // wins.
        statesByChannelId[device.id]?.let { return it }
        device.channelId?.let { channelId ->
            statesByChannelId[channelId]?.let { return it }
        }
        return deviceIdentityKey(device.productKey, device.deviceKey)?.let { statesByChannelId[it] }
    }

    /**
     * The prefixes keep keys of different kinds apart. Example: pk "A" and dk "B" give "A_B"; only
     * channel "c1" gives "channel:c1"; otherwise the key is "id:dev-001".
     */
    private fun deviceIdentityKey(device: Device): String {
        if (!device.productKey.isNullOrBlank() && !device.deviceKey.isNullOrBlank()) {
            return "${device.productKey}_${device.deviceKey}"
        }
        if (!device.channelId.isNullOrBlank()) {
            return "channel:${device.channelId}"
        }
        return "id:${device.id}"
    }

    /**
     * Null when either key is null or blank, so incomplete identities never match.
     */
    private fun deviceIdentityKey(productKey: String?, deviceKey: String?): String? {
        val normalizedProductKey = productKey?.takeIf { it.isNotBlank() } ?: return null
        val normalizedDeviceKey = deviceKey?.takeIf { it.isNotBlank() } ?: return null
        return "$normalizedProductKey" + "_" + normalizedDeviceKey
    }

    /**
     * True when any bit of the transport's mask is set in the state.
     */
    private fun hasOnlineStatus(onLineState: Int, type: QuecDeviceStatus.Type): Boolean {
        return (onLineState and type.mask) != 0
    }

    private fun isPureBleDevice(device: QuecDeviceModel): Boolean {
        // Falls back to comparing capabilitiesBitmask with 4 when reading isOnlyBle throws.
        return runCatching { device.isOnlyBle }.getOrElse { device.capabilitiesBitmask == 4 }
    }

    private companion object {
        private const val DIAG_TAG = "DeviceListDiag"
        // Delay before applying an online-to-offline transition; a quick online update cancels it.
        const val ONLINE_TO_OFFLINE_DEBOUNCE_MS = 4_000L
        /**
         * Window used by publishDeviceParamsList.
         */
        const val DEVICE_PARAMS_UI_THROTTLE_MS = 450L
    }
}
