/*
 * Builds device status widget snapshots for a logged-in cloud session by combining a short
 * realtime channel refresh with cloud reads and earlier stored state. refreshSnapshot drives the
 * flow. It parses the identifier, ensures the SDK session, loads the product TSL and opens the
 * channel to ask the device for current values. It then reads device info and attributes and
 * merges everything with the previous snapshot, the params cache and optimistic values.
 * DeviceParamsCacheStore is the shared point between realtime work and polling: a rise in its
 * freshness stamp above a baseline signals that new data arrived. The decoding helpers turn data
 * point models into maps keyed by TSL code, caching id-to-code maps for nested structs.
 */
package com.example.a5s.widget

import android.content.Context
import android.util.Log
import com.example.a5s.ble.PairDeviceCodec
import com.example.a5s.iot.model.Token
import com.example.a5s.quec.CachedTsl
import com.example.a5s.quec.DeviceParamsCacheStore
import com.example.a5s.quec.QuecAuthRepository
import com.example.a5s.quec.QuecDeviceCommandRepository
import com.example.a5s.quec.QuecDeviceRepository
import com.example.a5s.quec.QuecTslRepository
import com.example.a5s.quec.TslCacheStore
import com.example.a5s.ui.main.preciseDataPointValue
import com.example.a5s.ui.main.resolvePrimaryBatteryPercent
import com.example.a5s.ui.xml.DeviceConnectionPolicy
import com.example.a5s.ui.xml.SessionStore
import com.example.a5s.ui.xml.extractKvParams
import com.google.gson.Gson
import com.galrenex.app.device.iot.IotChannelController
import com.galrenex.app.usersdk.service.QuecUserService
import com.galrenex.basic.common.entity.QuecDeviceModel
import com.galrenex.sdk.iot.channel.kit.chanel.IQuecChannelManager
import com.galrenex.sdk.iot.channel.kit.constaint.QuecIotDataSendMode
import com.galrenex.sdk.iot.channel.kit.model.QuecIotDataPointsModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext

/**
 * A singleton, so the repositories and the nested id-code cache are shared by every caller for the
 * life of the process.
 */
internal object DeviceStatusWidgetDataBridge {
    private const val TAG = "DeviceStatusWidgetData"
    /**
     * Upper bound for waitForChannelBootstrap; with the 180 ms poll that is at most about 31
     * online-state checks.
     */
    private const val REALTIME_CONNECT_WAIT_MS = 5_500L
    private const val REALTIME_POLL_INTERVAL_MS = 180L
    /**
     * Only used when the snapshot read brought nothing, so the longest realtime path waits about
     * 5.5 + 4 + 6 seconds plus call time.
     */
    private const val REALTIME_REPORT_WAIT_MS = 6_000L
    private const val REALTIME_SNAPSHOT_WAIT_MS = 4_000L
    /**
     * Extra pause in refreshSnapshot when a command went out but no fresh report was seen, before
     * the cloud reads start.
     */
    private const val REFRESH_PROPAGATION_DELAY_MS = 1_500L

    private val gson = Gson()
    private val authRepository = QuecAuthRepository()
    private val deviceRepository = QuecDeviceRepository()
    /**
     * Module-visible; runRealtimeRefresh uses it for the snapshot read and the high-frequency
     * reporting request.
     */
    internal val commandRepository = QuecDeviceCommandRepository()
    private val tslRepository = QuecTslRepository()
    /**
     * Keyed by the full specs JSON string, so identical specs are parsed once; entries are never
     * removed.
     */
    private val nestedIdCodeMapCache = mutableMapOf<String, Map<Int, String>>()

    /**
     * Fallback property list for the attribute reads when the TSL is missing or gives no usable
     * code and data type pair; every entry is typed INT.
     */
    private val batteryProperties = listOf(
        "battery_percentage" to "INT",
        "host_packet_electric_percentage" to "INT",
        "battery_percent" to "INT",
        "rsoc" to "INT",
        "soc" to "INT",
    )

    /**
     * Returns the stored device list without a network call when it is non-empty. Only an empty
     * list brings up the SDK session and fetches devices, which are stored before the store is
     * read back, so the result is the store's view rather than the raw list.
     */
    suspend fun loadAvailableDevices(context: Context): Result<List<DeviceStatusWidgetStore.WidgetDeviceSummary>> {
        // Restored first so the guest and login checks see persisted state; a logged-out user gets
        // failure even when cached devices exist.
        SessionStore.restore(context)
        if (SessionStore.isGuestMode() || !SessionStore.isLoggedIn()) {
            return Result.failure(IllegalStateException("not_logged_in"))
        }

        DeviceStatusWidgetStore.availableDevices(context).takeIf { it.isNotEmpty() }?.let { cached ->
            return Result.success(cached)
        }

        if (!ensureActiveSession(context)) {
            return Result.failure(IllegalStateException("not_logged_in"))
        }

        // A failed fetch passes through as failure and the store is left untouched.
        val result = deviceRepository.getDeviceList()
        return result.map { devices ->
            DeviceStatusWidgetStore.syncAvailableDeviceModels(context, devices)
            DeviceStatusWidgetStore.availableDevices(context)
        }
    }

    /**
     * Fails only on an unparseable identifier, a missing session, or when there is no model, no
     * attributes and no earlier snapshot. Otherwise it yields a snapshot, falling back to older
     * values field by field.
     */
    suspend fun refreshSnapshot(
        context: Context,
        identifier: String,
    ): Result<DeviceStatusWidgetStore.WidgetSnapshot> {
        val identity = DeviceStatusWidgetStore.parseIdentifier(identifier)
            ?: return Result.failure(IllegalArgumentException("invalid device identifier"))

        if (!ensureActiveSession(context)) {
            return Result.failure(IllegalStateException("not_logged_in"))
        }

        // Read before the realtime refresh so the bootstrap model and the fallbacks use the last
        // stored state.
        val previousSnapshot = DeviceStatusWidgetStore.snapshot(context, identifier)
        val fallbackDevice = DeviceStatusWidgetStore.summaryForIdentifier(context, identifier)
        // Loaded once and shared by the realtime trigger and the property list for the attribute
        // reads.
        val cachedTsl = ensureCachedTsl(identity.productKey)
        val realtimeRefreshOutcome = triggerRealtimeRefresh(
            context = context,
            identity = identity,
            existingSnapshot = previousSnapshot,
            cachedTsl = cachedTsl,
        )
        // Waits only when a command went out yet no new cache stamp was seen; if live data already
        // arrived, or nothing was sent, the reads start at once.
        if (realtimeRefreshOutcome.triggerIssued && realtimeRefreshOutcome.realtimeReceivedAtMillis == null) {
            delay(REFRESH_PROPAGATION_DELAY_MS)
        }

        // Builds (code, dataType) pairs from the TSL and drops entries with a blank code or type.
        // An empty result becomes null, so the elvis falls through to batteryProperties.
        val propertyPairs = cachedTsl?.properties
            ?.mapNotNull { property ->
                val code = property.code?.trim().orEmpty()
                val dataType = property.dataType?.trim().orEmpty()
                if (code.isBlank() || dataType.isBlank()) {
                    null
                } else {
                    code to dataType
                }
            }
            ?.ifEmpty { null }
            ?: batteryProperties

        // Device info is preferred; the whole list is fetched only when that call fails or returns
        // null, and is then searched for both keys.
        val detailFromDeviceInfo = deviceRepository.getDeviceInfo(identity.productKey, identity.deviceKey).getOrNull()
        val detailFromList = detailFromDeviceInfo ?: deviceRepository.getDeviceList()
            .getOrNull()
            ?.firstOrNull { it.productKey == identity.productKey && it.deviceKey == identity.deviceKey }

        // A failure of either attribute call becomes an empty map, so a failed read removes one
        // merge source instead of failing the refresh.
        val businessParams = deviceRepository.getDeviceBusinessAttributes(
            identity.productKey,
            identity.deviceKey,
            propertyPairs,
        ).getOrNull().orEmpty()
        val tslParams = deviceRepository.getProductTslAndDeviceBusinessAttributes(
            identity.productKey,
            identity.deviceKey,
            propertyPairs,
        ).getOrNull().orEmpty()
        // The info model wins whole when present; otherwise the list match is used.
        val model = mergeModels(detailFromDeviceInfo, detailFromList)
        val modelAsParams = model?.extras?.toMap().orEmpty()
        val cachedDeviceParams = DeviceParamsCacheStore.get(identity.productKey, identity.deviceKey)
        val storedParams = cachedDeviceParams?.params.orEmpty()
        // Freshness stamp of the cached params, used below as updatedAt when it is newer than the
        // previous snapshot.
        val cacheFreshness = cachedDeviceParams?.effectiveFreshnessAtMillis()
        // Added last in the merge, so these values override every read.
        val optimisticParams = DeviceStatusWidgetStore.freshOptimisticParams(identifier)

        // Later putAll calls win on key clashes, in this order: previous snapshot, cache, model
        // extras, business attributes, TSL attributes, optimistic values. Example: battery 40 in
        // the old snapshot and 55 from the TSL attributes leaves 55. A key missing from newer
        // sources keeps its older value, so merged keys are never dropped.
        val params = linkedMapOf<String, Any?>().apply {
            putAll(previousSnapshot?.params.orEmpty())
            putAll(storedParams)
            putAll(modelAsParams)
            putAll(businessParams)
            putAll(tslParams)
            putAll(optimisticParams)
        }

        // The merged map is tried first, then the model extras alone, then the previous value; the
        // result is clamped to 0..100 when the snapshot is built.
        val resolvedBattery = resolvePrimaryBatteryPercent(params)
            ?: resolvePrimaryBatteryPercent(modelAsParams)
            ?: previousSnapshot?.batteryPercent
        // Blank names are skipped at each step, and the device key is the last resort, so the name
        // is never null.
        val resolvedDeviceName = model?.deviceName?.takeIf { it.isNotBlank() }
            ?: fallbackDevice?.deviceName.takeIf { !it.isNullOrBlank() }
            ?: previousSnapshot?.deviceName.takeIf { !it.isNullOrBlank() }
            ?: identity.deviceKey
        // Only the model's product name is checked for blank here; at worst the result is an empty
        // string.
        val resolvedProductName = model?.productName?.takeIf { it.isNotBlank() }
            ?: fallbackDevice?.productName
            ?: previousSnapshot?.productName.orEmpty()
        // A model counts as online when either its online status or its channel state is positive.
        // Without a model the last stored flag is kept, and with neither the device is offline.
        val resolvedOnline = when {
            model != null -> model.onlineStatus > 0 || model.onlineChannelState > 0
            previousSnapshot != null -> previousSnapshot.isOnline
            else -> false
        }
        val resolvedConnectStatus = when {
            model != null -> model.connectStatus
            previousSnapshot != null -> previousSnapshot.connectStatus
            else -> 0
        }
        // Order matters. A positive connect status while offline gives Connecting, even when a
        // model exists. Online comes next, and Offline needs some known state. WaitingSync is left
        // only when there is neither a model nor a previous snapshot. Example: onlineStatus 0,
        // channel state 0 and connectStatus 2 give Connecting.
        val resolvedStatusState = when {
            !resolvedOnline && resolvedConnectStatus > 0 -> DeviceStatusWidgetStore.WidgetStatusState.Connecting
            resolvedOnline -> DeviceStatusWidgetStore.WidgetStatusState.Online
            model != null || previousSnapshot != null -> DeviceStatusWidgetStore.WidgetStatusState.Offline
            else -> DeviceStatusWidgetStore.WidgetStatusState.WaitingSync
        }
        // Used only in the debug log below; orEmpty makes null and empty stored strings compare
        // equal.
        val hasWidgetDataChanged = previousSnapshot == null ||
            resolvedBattery != previousSnapshot.batteryPercent ||
            resolvedOnline != previousSnapshot.isOnline ||
            resolvedConnectStatus != previousSnapshot.connectStatus ||
            resolvedDeviceName != previousSnapshot.deviceName.orEmpty() ||
            resolvedProductName != previousSnapshot.productName.orEmpty() ||
            resolvedStatusState.storageValue != previousSnapshot.statusText.orEmpty() ||
            params != previousSnapshot.params.orEmpty()
        // Params from the previous snapshot do not count as fresh data, but cached device params
        // do.
        val hasFreshDeviceData = model != null || businessParams.isNotEmpty() || tslParams.isNotEmpty() || storedParams.isNotEmpty()
        // Elvis binds tighter than the comparison, so the test is freshness > (previous
        // lastUpdated or 0) and stored params non-empty. Example: cache stamp 2000, previous 1500,
        // params present gives 2000. Otherwise fresh data gives the current time, and no fresh
        // data keeps the previous stamp, which may be null.
        val updatedAt = cacheFreshness
            ?.takeIf { freshness -> freshness > previousSnapshot?.lastUpdated ?: 0L && storedParams.isNotEmpty() }
            ?: if (hasFreshDeviceData) {
                System.currentTimeMillis()
            } else {
                previousSnapshot?.lastUpdated
            }
        // Cached params alone are not enough: without a model, attributes or an earlier snapshot
        // the refresh fails.
        if (model == null && businessParams.isEmpty() && tslParams.isEmpty() && previousSnapshot == null) {
            Log.w(
                TAG,
                "refreshSnapshot failed identifier=${identifier} reason=no_fresh_data",
            )
            return Result.failure(IllegalStateException("device snapshot unavailable"))
        }

        Log.d(
            TAG,
            "refreshSnapshot identifier=$identifier trigger=${realtimeRefreshOutcome.triggerIssued} " +
                "live=${realtimeRefreshOutcome.realtimeReceivedAtMillis != null} changed=$hasWidgetDataChanged " +
                "model=${model != null} businessAttrs=${businessParams.isNotEmpty()} " +
                "tslAttrs=${tslParams.isNotEmpty()} cacheFresh=${cacheFreshness != null} " +
                "battery=$resolvedBattery online=$resolvedOnline",
        )

        // Connection fields the cloud reads do not supply carry over from the previous snapshot,
        // with defaults when there is none: transport flags, BLE address, pairing JSON and
        // provisioning. isCloudBacked is always true on this path.
        return Result.success(
            DeviceStatusWidgetStore.WidgetSnapshot(
                deviceIdentifier = identifier,
                deviceName = resolvedDeviceName,
                productName = resolvedProductName,
                productKey = identity.productKey,
                deviceKey = identity.deviceKey,
                batteryPercent = resolvedBattery?.coerceIn(0, 100),
                isOnline = resolvedOnline,
                statusText = resolvedStatusState.storageValue,
                lastUpdated = updatedAt,
                rawDeviceJson = model?.let { gson.toJson(it) } ?: previousSnapshot?.rawDeviceJson,
                params = params.ifEmpty { previousSnapshot?.params.orEmpty() },
                channelId = model?.channelId.takeIf { !it.isNullOrBlank() }
                    ?: previousSnapshot?.channelId?.takeIf { it.isNotBlank() }
                    ?: defaultChannelId(identity),
                wifiOnline = previousSnapshot?.wifiOnline ?: resolvedOnline,
                wsOnline = previousSnapshot?.wsOnline ?: resolvedOnline,
                bleOnline = previousSnapshot?.bleOnline ?: false,
                connectStatus = resolvedConnectStatus,
                onlineStatus = model?.onlineStatus ?: previousSnapshot?.onlineStatus ?: if (resolvedOnline) 1 else 0,
                onlineChannelState = model?.onlineChannelState ?: previousSnapshot?.onlineChannelState ?: 0,
                isLocalBleOnly = previousSnapshot?.isLocalBleOnly ?: false,
                isCloudBacked = true,
                wifiProvisioned = previousSnapshot?.wifiProvisioned ?: true,
                supportsWifiProvisioning = previousSnapshot?.supportsWifiProvisioning ?: false,
                preferredTransport = previousSnapshot?.preferredTransport.orEmpty(),
                bleAddress = previousSnapshot?.bleAddress,
                pairDeviceJson = previousSnapshot?.pairDeviceJson,
            )
        )
    }

    /**
     * A cache hit returns at once. On a miss it fetches and logs any failure, and after a
     * successful fetch it returns whatever the store then holds, which is null if the store was
     * not filled.
     */
    private suspend fun ensureCachedTsl(productKey: String): CachedTsl? {
        TslCacheStore.get(productKey)?.let { return it }
        val result = tslRepository.getProductTsl(productKey)
        result.exceptionOrNull()?.let { throwable ->
            Log.w(TAG, "ensureCachedTsl failed pk=$productKey msg=${throwable.message.orEmpty()}")
        }
        return if (result.getOrNull() != null) TslCacheStore.get(productKey) else null
    }

    /**
     * Runs the same session and TSL steps as a snapshot refresh, for callers about to send a
     * command. Null means no session or no TSL, and the log line says which.
     */
    suspend fun prepareForCommand(
        context: Context,
        productKey: String,
    ): CachedTsl? {
        if (!ensureActiveSession(context)) {
            Log.w(TAG, "prepareForCommand failed pk=$productKey reason=not_logged_in")
            return null
        }

        return ensureCachedTsl(productKey).also { tsl ->
            if (tsl == null) {
                Log.w(TAG, "prepareForCommand failed pk=$productKey reason=tsl_unavailable")
            }
        }
    }

    /**
     * coroutineScope returns only after the refresh completes, passing on its result or exception.
     */
    private suspend fun triggerRealtimeRefresh(
        context: Context,
        identity: DeviceStatusWidgetStore.DeviceIdentity,
        existingSnapshot: DeviceStatusWidgetStore.WidgetSnapshot?,
        cachedTsl: CachedTsl?,
    ): RealtimeRefreshOutcome = coroutineScope {
        runRealtimeRefresh(
            existingSnapshot = existingSnapshot,
            identity = identity,
            context = context,
            cachedTsl = cachedTsl,
        )
    }

    // Opens the device's realtime channel, asks for a snapshot read and, when nothing arrives in
    // time, for high-frequency reporting; the listener writes reports into DeviceParamsCacheStore.
    private suspend fun runRealtimeRefresh(
        existingSnapshot: DeviceStatusWidgetStore.WidgetSnapshot?,
        identity: DeviceStatusWidgetStore.DeviceIdentity,
        context: Context,
        cachedTsl: CachedTsl?,
    ): RealtimeRefreshOutcome {
        // Without a TSL no data point can be read or decoded, so the cloud reads alone decide.
        if (cachedTsl == null) return RealtimeRefreshOutcome(triggerIssued = false, realtimeReceivedAtMillis = null)
        // Built from the previous snapshot so the channel starts with known keys, names, channel
        // id and BLE data.
        val model = buildBootstrapDeviceModel(identity, existingSnapshot)
        val channelId = model.channelId?.takeIf { it.isNotBlank() } ?: defaultChannelId(identity)
        // Stamp taken before any command, 0 when nothing is cached; only a later stamp counts as a
        // new report.
        val baseline = DeviceParamsCacheStore.get(identity.productKey, identity.deviceKey)?.effectiveFreshnessAtMillis() ?: 0L
        // The listener is set before startChannel so reports arriving during bootstrap are seen.
        // The finally block removes it on every exit, including early returns and exceptions.
        val controller = IotChannelController.getInstance().apply { init() }
        val listener = createRealtimeListener(identity, cachedTsl, channelId)
        controller.setListener(listener)
        try {
            // startChannel runs on the main thread; immediate avoids a redispatch when already
            // there.
            withContext(Dispatchers.Main.immediate) {
                controller.startChannel(context.applicationContext, model, QuecIotDataSendMode.QuecIotDataSendModeAuto)
            }
            // If the channel shows no positive online state within the connect wait, no command is
            // sent.
            if (!waitForChannelBootstrap(controller, channelId)) {
                Log.d(TAG, "runRealtimeRefresh channel offline identifier=${identity.identifier}")
                return RealtimeRefreshOutcome(triggerIssued = false, realtimeReceivedAtMillis = null)
            }
            // A failed enqueue skips the snapshot wait entirely and goes straight to the reporting
            // request.
            val snapshotRequested = commandRepository.enqueueCurrentProperties(channelId, cachedTsl, force = true).isSuccess
            var receivedAt = if (snapshotRequested) awaitFreshRealtimeCache(identity, baseline, REALTIME_SNAPSHOT_WAIT_MS) else null
            var triggerIssued = snapshotRequested
            // Reporting is requested only when the snapshot read was not sent or brought no new
            // stamp in time. Example: the snapshot is sent but silent for 4 s, reporting succeeds
            // and a report lands 2 s later. The outcome is triggerIssued true with that stamp.
            if (receivedAt == null) {
                val reportingRequested = commandRepository.enableHighFrequencyReporting(
                    identity.productKey,
                    identity.deviceKey,
                    channelId,
                    cachedTsl = cachedTsl,
                    force = true,
                ).isSuccess
                triggerIssued = triggerIssued || reportingRequested
                if (reportingRequested) {
                    receivedAt = awaitFreshRealtimeCache(identity, baseline, REALTIME_REPORT_WAIT_MS)
                }
            }
            return RealtimeRefreshOutcome(triggerIssued = triggerIssued, realtimeReceivedAtMillis = receivedAt)
        } finally {
            controller.removeListener(listener)
        }
    }

    /**
     * Local session state comes first, then ensureStarted on the main thread. Next the SDK's own
     * login flag is checked, and only if it is false the asynchronous login check runs. On each
     * success path the SDK token is copied into SessionStore.
     */
    private suspend fun ensureActiveSession(context: Context): Boolean {
        SessionStore.restore(context)
        if (SessionStore.isGuestMode() || !SessionStore.isLoggedIn()) {
            return false
        }

        if (!withContext(Dispatchers.Main.immediate) { ensureStarted(context) }) {
            return false
        }

        if (QuecUserService.isLogin()) {
            syncSessionToken(context)
            return true
        }

        val isLoggedIn = checkUserLoginState()

        if (isLoggedIn) {
            syncSessionToken(context)
        }
        return isLoggedIn
    }

    /**
     * Suspends until the callback given this continuation resumes it; cancelling the caller
     * cancels the wait.
     */
    private suspend fun checkUserLoginState(): Boolean = suspendCancellableCoroutine { continuation ->
        QuecUserService.checkUserLoginState(DeviceStatusWidgetLoginStateCallback(continuation))
    }

    /**
     * Skips saving when the SDK gives no token or no region is stored. Otherwise it persists the
     * latest token with the existing region and mock flag.
     */
    private fun syncSessionToken(context: Context) {
        val latestToken = authRepository.getTokenOrNull()
        if (latestToken.isNullOrBlank()) {
            return
        }
        val region = SessionStore.region ?: return
        SessionStore.save(context.applicationContext, region, Token(latestToken), SessionStore.useMock)
    }

    /**
     * Example: product key P1 and device key D9 give P1_D9.
     */
    internal fun defaultChannelId(identity: DeviceStatusWidgetStore.DeviceIdentity): String {
        return "${identity.productKey}_${identity.deviceKey}"
    }

    /**
     * Falls back to an empty model when the stored JSON is blank, fails to parse or names another
     * device. Blank keys on the parsed model count as matching and are then filled in below.
     */
    internal fun buildBootstrapDeviceModel(
        identity: DeviceStatusWidgetStore.DeviceIdentity,
        snapshot: DeviceStatusWidgetStore.WidgetSnapshot?,
    ): QuecDeviceModel {
        val pairDevice = PairDeviceCodec.decode(snapshot?.pairDeviceJson)
        // Reuse the stored device JSON only when it belongs to the same device.
        val model = snapshot?.rawDeviceJson
            ?.takeIf { it.isNotBlank() }
            ?.let { rawJson -> runCatching { gson.fromJson(rawJson, QuecDeviceModel::class.java) }.getOrNull() }
            ?.takeIf { parsed ->
                val productKeyMatches = parsed.productKey.isNullOrBlank() || parsed.productKey == identity.productKey
                val deviceKeyMatches = parsed.deviceKey.isNullOrBlank() || parsed.deviceKey == identity.deviceKey
                productKeyMatches && deviceKeyMatches
            }
            ?: QuecDeviceModel()

        // Both the long and short key fields are filled, each only when blank, so existing values
        // are kept.
        if (model.productKey.isNullOrBlank()) {
            model.productKey = identity.productKey
        }
        if (model.deviceKey.isNullOrBlank()) {
            model.deviceKey = identity.deviceKey
        }
        if (model.pk.isNullOrBlank()) {
            model.pk = identity.productKey
        }
        if (model.dk.isNullOrBlank()) {
            model.dk = identity.deviceKey
        }
        // The stored channel id is used first, then the productKey_deviceKey default.
        if (model.channelId.isNullOrBlank()) {
            model.setChannelIdCompat(
                snapshot?.channelId?.takeIf { it.isNotBlank() } ?: defaultChannelId(identity),
            )
        }
        if (snapshot != null && !snapshot.deviceName.isNullOrBlank() && model.deviceName.isNullOrBlank()) {
            model.deviceName = snapshot.deviceName
        }
        if (snapshot != null && !snapshot.productName.isNullOrBlank() && model.productName.isNullOrBlank()) {
            model.productName = snapshot.productName
        }
        // BLE-only devices get channel type 3 when none is set.
        if ((snapshot?.isLocalBleOnly == true || snapshot?.preferredTransport.equals("BLE", ignoreCase = true)) &&
            model.channelType <= 0
        ) {
            model.channelType = DeviceConnectionPolicy.BLE_CHANNEL_TYPE
        }
        // Copied from the decoded pairing data only when the model has no positive bitmask; with
        // no pairing data the value stays as it is.
        if (model.capabilitiesBitmask <= 0) {
            model.capabilitiesBitmask = pairDevice?.bleDevice?.capabilitiesBitmask ?: model.capabilitiesBitmask
        }
        // The snapshot's BLE address wins over the pairing MAC; null or blank leaves the model's
        // MAC untouched.
        model.setMacCompat(snapshot?.bleAddress ?: pairDevice?.bleDevice?.mac)
        return model
    }

    /**
     * Polls every 180 ms until a positive state or the 5.5 s budget runs out. An exception from
     * getOnlineState counts as 0, and the loop continues.
     */
    internal suspend fun waitForChannelBootstrap(
        controller: IotChannelController,
        channelId: String,
    ): Boolean {
        val startedAt = System.currentTimeMillis()
        while (System.currentTimeMillis() - startedAt < REALTIME_CONNECT_WAIT_MS) {
            val onlineState = runCatching { controller.getOnlineState(channelId) }.getOrDefault(0)
            if (onlineState > 0) {
                return true
            }
            delay(REALTIME_POLL_INTERVAL_MS)
        }
        return false
    }

    /**
     * Returns the first stamp strictly greater than the baseline, or null after timeoutMs.
     * Example: with baseline 1000, a stamp of 1000 keeps waiting and 1200 returns 1200.
     */
    internal suspend fun awaitFreshRealtimeCache(
        identity: DeviceStatusWidgetStore.DeviceIdentity,
        baselineFreshness: Long,
        timeoutMs: Long,
    ): Long? {
        val startedAt = System.currentTimeMillis()
        while (System.currentTimeMillis() - startedAt < timeoutMs) {
            val freshness = DeviceParamsCacheStore.get(identity.productKey, identity.deviceKey)
                ?.effectiveFreshnessAtMillis()
            if (freshness != null && freshness > baselineFreshness) {
                return freshness
            }
            delay(REALTIME_POLL_INTERVAL_MS)
        }
        return null
    }

    internal fun createRealtimeListener(
        identity: DeviceStatusWidgetStore.DeviceIdentity,
        cachedTsl: CachedTsl?,
        expectedChannelId: String,
    ): IQuecChannelManager.IQuecCallBackListener {
        return DeviceStatusWidgetRealtimeListener(identity, expectedChannelId, cachedTsl)
    }

    /**
     * Example: a report carrying pk P1 and dk D9 is rejected for identity P1/D2 even on the
     * expected channel, while a report with a blank dk is judged by channel id alone.
     */
    internal fun matchesRealtimeUpdate(
        identity: DeviceStatusWidgetStore.DeviceIdentity,
        expectedChannelId: String,
        actualChannelId: String?,
        data: QuecIotDataPointsModel,
    ): Boolean {
        val productKey = data.pk?.takeIf { it.isNotBlank() }
        val deviceKey = data.dk?.takeIf { it.isNotBlank() }
        // Prefer matching by device keys; fall back to the channel id.
        if (!productKey.isNullOrBlank() && !deviceKey.isNullOrBlank()) {
            return productKey == identity.productKey && deviceKey == identity.deviceKey
        }
        return actualChannelId == expectedChannelId
    }

    /**
     * The TSL is looked up in this order: the given one, the report's pk, then the hint. In the
     * joined result later maps win, so decoded data points override origin data, which overrides
     * raw data.
     */
    internal fun QuecIotDataPointsModel.toWidgetParamsMap(
        cachedTsl: CachedTsl?,
        productKeyHint: String,
    ): Map<String, Any?> {
        val tsl = cachedTsl
            ?: pk?.takeIf { it.isNotBlank() }?.let { TslCacheStore.get(it) }
            ?: productKeyHint.takeIf { it.isNotBlank() }?.let { TslCacheStore.get(it) }
        // Points whose code cannot be resolved are dropped rather than keyed by id.
        val dataPointParams = dps.orEmpty().mapNotNull { dataModel ->
            val code = dataModel.resolveCode(tsl) ?: return@mapNotNull null
            code to dataModel.toAppValue(tsl, code)
        }.toMap()
        val rawParams = extractKvParams(rawData?.toString(), tsl)
        val originParams = extractKvParams(originData?.toString(), tsl)
        return rawParams + originParams + dataPointParams
    }

    /**
     * A non-blank code on the point wins. Otherwise the numeric id is looked up among the TSL
     * properties, giving null when there is no TSL or no match.
     */
    private fun QuecIotDataPointsModel.DataModel.resolveCode(cachedTsl: CachedTsl?): String? {
        code?.takeIf { it.isNotBlank() }?.let { return it }
        val dataPointId = id
        return cachedTsl?.properties.orEmpty().firstOrNull { it.id == dataPointId }?.code
    }

    /**
     * Returns null when preciseDataPointValue gives no value. Lists of nested data models become a
     * map of child code to decoded value, recursively. A list with no models, or whose children
     * resolve no codes, is returned as it is.
     */
    internal fun QuecIotDataPointsModel.DataModel.toAppValue(
        cachedTsl: CachedTsl?,
        codeHint: String? = null,
    ): Any? {
        val pointValue = preciseDataPointValue(value, stringValue) ?: return null
        // Found by case-insensitive code, and only when a code hint is given; without one, nested
        // ids cannot be mapped.
        val property = codeHint?.let { hint ->
            cachedTsl?.properties.orEmpty().firstOrNull { it.code.equals(hint, ignoreCase = true) }
        }
        if (pointValue is List<*>) {
            val nestedModels = pointValue.filterIsInstance<QuecIotDataPointsModel.DataModel>()
            if (nestedModels.isNotEmpty()) {
                // Nested struct values: map each child id to its code from the property specs.
                val idCodeMap = property?.specsJson
                    ?.takeIf { it.isNotBlank() }
                    ?.let { specsJson -> nestedIdCodeMapCache.getOrPut(specsJson) { parseNestedIdCodeMap(specsJson) } }
                    .orEmpty()
                val nestedValues = nestedModels.mapNotNull { nested ->
                    val code = nested.code?.takeIf { it.isNotBlank() } ?: idCodeMap[nested.id]
                    code?.let { it to nested.toAppValue(cachedTsl, it) }
                }.toMap()
                return if (nestedValues.isEmpty()) pointValue else nestedValues
            }
        }
        return pointValue
    }

    /**
     * Walks the parsed JSON depth-first, collecting every object with a numeric id and a non-blank
     * code, and descending into its specs whether object or array. Gson parses untyped numbers as
     * Double, hence the Number cast. Example: {"specs":[{"id":1,"code":"a"}]} yields 1 to a. A
     * repeated id keeps the last code, and a parse failure gives an empty map.
     */
    private fun parseNestedIdCodeMap(specsJson: String): Map<Int, String> {
        val parsed = runCatching { gson.fromJson(specsJson, Any::class.java) }.getOrNull() ?: return emptyMap()
        val idCodeMap = LinkedHashMap<Int, String>()

        fun walk(node: Any?) {
            when (node) {
                is Map<*, *> -> {
                    val id = (node["id"] as? Number)?.toInt()
                    val code = node["code"] as? String
                    if (id != null && !code.isNullOrBlank()) {
                        idCodeMap[id] = code
                    }
                    walk(node["specs"])
                }
                is List<*> -> node.forEach { walk(it) }
            }
        }

        walk(parsed)
        return idCodeMap
    }

    // The SDK model may not expose a channel id setter; try it reflectively, then the backing field.
    private fun QuecDeviceModel.setChannelIdCompat(value: String) {
        // invoke yields null for a void setter or when no setter is found, and in either case the
        // field write below runs. Errors in both steps are swallowed.
        val target = this
        val invoked = runCatching {
            target.javaClass.methods.firstOrNull { method ->
                method.name == "setChannelId" &&
                    method.parameterTypes.size == 1 &&
                    method.parameterTypes[0] == String::class.java
            }?.invoke(target, value)
        }.getOrNull()
        if (invoked != null) {
            return
        }
        runCatching {
            val field = target.javaClass.getDeclaredField("channelId")
            field.isAccessible = true
            field.set(target, value)
        }
    }

    // Same approach as setChannelIdCompat for the MAC address.
    private fun QuecDeviceModel.setMacCompat(value: String?) {
        // Null or blank values return before any write.
        val mac = value?.takeIf { it.isNotBlank() } ?: return
        val target = this
        val invoked = runCatching {
            target.javaClass.methods.firstOrNull { method ->
                method.name == "setMac" &&
                    method.parameterTypes.size == 1 &&
                    method.parameterTypes[0] == String::class.java
            }?.invoke(target, mac)
        }.getOrNull()
        if (invoked != null) {
            return
        }
        runCatching {
            val field = target.javaClass.getDeclaredField("mac")
            field.isAccessible = true
            field.set(target, mac)
        }
    }

    /**
     * No fields are combined: the primary model is returned whole when non-null.
     */
    private fun mergeModels(
        primary: QuecDeviceModel?,
        fallback: QuecDeviceModel?,
    ): QuecDeviceModel? {
        if (primary == null) {
            return fallback
        }

        return primary
    }

    /**
     * triggerIssued is true when the snapshot read or the reporting request succeeded;
     * realtimeReceivedAtMillis is the new cache stamp that was seen, or null.
     */
    internal data class RealtimeRefreshOutcome(
        val triggerIssued: Boolean,
        val realtimeReceivedAtMillis: Long?,
    )
}
