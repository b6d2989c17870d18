/*
 * Persists home-screen widget state in one private SharedPreferences file, storing each value as a
 * Gson JSON string: widget-to-device bindings, a name-sorted list of device summaries, per-device
 * snapshots, and timed refresh and switch-pending flags. Device lists from two sources, app
 * `Device` objects and cloud `QuecDeviceModel`s, pass through the sync methods. These merge each
 * new reading with the previous snapshot for the same identifier, then rewrite both the snapshot
 * map and the summary list. Every update loads the whole stored map or list, changes a copy and
 * saves it back under the same key. Timed flags keep only a start time and count as cleared once
 * their timeout passes; reading an expired flag also removes it. Optimistic parameter values live
 * only in memory, keyed by device identifier, and expire eight seconds after being written.
 */
package com.example.a5s.widget

import android.content.Context
import android.content.SharedPreferences
import com.example.a5s.iot.model.Device
import com.example.a5s.ui.main.resolvePrimaryBatteryPercent
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.galrenex.basic.common.entity.QuecDeviceModel
import java.util.concurrent.ConcurrentHashMap

object DeviceStatusWidgetStore {
    /**
     * Every key below is stored in this one preferences file, and each holds a single JSON string.
     */
    private const val PREFS = "device_status_widget_prefs"
    private const val KEY_BINDINGS = "widget_bindings"
    private const val KEY_AVAILABLE_DEVICES = "widget_available_devices"
    private const val KEY_SNAPSHOTS = "widget_snapshots"
    private const val KEY_REFRESH_STATES = "widget_refresh_states"
    private const val KEY_SWITCH_PENDING = "widget_switch_pending"

    /**
     * A flag counts as active while elapsed time is at most the limit, so a refresh started 30 000
     * ms ago still counts and one started 30 001 ms ago does not.
     */
    private const val REFRESH_TIMEOUT_MS = 30_000L
    private const val SWITCH_PENDING_TIMEOUT_MS = 15_000L
    /**
     * Optimistic values older than this are dropped when freshOptimisticParams reads them.
     */
    private const val OPTIMISTIC_PARAM_TTL_MS = 8_000L
    private val gson = Gson()
    /**
     * The outer key is the trimmed device identifier and the inner key is the parameter name; the
     * map is held only in memory, so its contents are gone when the process ends.
     */
    private val optimisticParams = ConcurrentHashMap<String, MutableMap<String, OptimisticParamEntry>>()

    /**
     * storageValue is the text kept in WidgetSnapshot.statusText, which lets the snapshot
     * round-trip through JSON as a plain string.
     */
    enum class WidgetStatusState(val storageValue: String) {
        WaitingSync("waiting_sync"),
        NotLoggedIn("not_logged_in"),
        Online("online"),
        Offline("offline"),
        Connecting("connecting");

        companion object {
            /**
             * Null or unrecognised text falls back to WaitingSync rather than failing.
             */
            fun fromStorage(rawValue: String?): WidgetStatusState {
                return entries.firstOrNull { it.storageValue == rawValue } ?: WaitingSync
            }
        }
    }

    /**
     * storageKey becomes the suffix of switch-pending keys, so AC and DC flags for one widget are
     * stored separately.
     */
    enum class SwitchKind(val storageKey: String) {
        Ac("ac"),
        Dc("dc");
    }

    data class DeviceIdentity(
        val productKey: String,
        val deviceKey: String
    ) {
        /**
         * A blank key yields an empty string here, because identifierFor returns null for blank
         * keys.
         */
        val identifier: String
            get() = identifierFor(productKey, deviceKey).orEmpty()
    }

    data class WidgetDeviceSummary(
        val identifier: String,
        val deviceName: String,
        val productName: String,
        val productKey: String,
        val deviceKey: String
    )

    /**
     * One is stored per device identifier under KEY_SNAPSHOTS; the sync methods build it and carry
     * forward fields the new source does not supply.
     */
    data class WidgetSnapshot(
        val deviceIdentifier: String,
        val deviceName: String,
        val productName: String,
        val productKey: String,
        val deviceKey: String,
        val batteryPercent: Int? = null,
        val isOnline: Boolean = false,
        val statusText: String = WidgetStatusState.WaitingSync.storageValue,
        val lastUpdated: Long? = null,
        val rawDeviceJson: String? = null,
        val params: Map<String, Any?> = emptyMap(),
        val channelId: String? = null,
        val wifiOnline: Boolean = false,
        val wsOnline: Boolean = false,
        val bleOnline: Boolean = false,
        val connectStatus: Int = 0,
        val onlineStatus: Int = 0,
        val onlineChannelState: Int = 0,
        val isLocalBleOnly: Boolean = false,
        val isCloudBacked: Boolean = false,
        val wifiProvisioned: Boolean = false,
        val supportsWifiProvisioning: Boolean = false,
        val preferredTransport: String = "",
        val bleAddress: String? = null,
        val pairDeviceJson: String? = null,
    ) {
        /**
         * Unrecognised statusText reads as WaitingSync.
         */
        fun statusState(): WidgetStatusState = WidgetStatusState.fromStorage(statusText)
    }

    /**
     * Only the start time is stored; whether the flag is still active is computed at read time
     * against REFRESH_TIMEOUT_MS.
     */
    private data class WidgetRefreshState(
        val startedAtMillis: Long,
    )

    private data class SwitchPendingState(
        val startedAtMillis: Long,
    )

    /**
     * writtenAtMillis is the time checked against OPTIMISTIC_PARAM_TTL_MS.
     */
    private data class OptimisticParamEntry(
        val value: Any?,
        val writtenAtMillis: Long,
    )

    /**
     * A blank identifier or key is ignored, and the identifier is trimmed, so " P#D " and "P#D"
     * share entries.
     */
    fun setOptimisticParam(identifier: String, key: String, value: Any?) {
        val normalizedIdentifier = identifier.trim()
        if (normalizedIdentifier.isBlank() || key.isBlank()) return
        /**
         * A later write for the same identifier and key replaces the earlier one and restarts its
         * TTL.
         */
        optimisticParams
            .getOrPut(normalizedIdentifier) { ConcurrentHashMap() }[key] =
            OptimisticParamEntry(value = value, writtenAtMillis = System.currentTimeMillis())
    }

    fun clearOptimisticParam(identifier: String, key: String) {
        val normalizedIdentifier = identifier.trim()
        if (normalizedIdentifier.isBlank() || key.isBlank()) return
        optimisticParams[normalizedIdentifier]?.remove(key)
        // Drops the per-device map once its last key is removed, so empty maps do not accumulate.
        if (optimisticParams[normalizedIdentifier].isNullOrEmpty()) {
            optimisticParams.remove(normalizedIdentifier)
        }
    }

    /**
     * Worked example: a value written at t=1000 is returned at t=9000 (8000 ms elapsed) but
     * removed and omitted at t=9001.
     */
    fun freshOptimisticParams(identifier: String?): Map<String, Any?> {
        val normalizedIdentifier = identifier?.trim().orEmpty()
        if (normalizedIdentifier.isBlank()) return emptyMap()
        val now = System.currentTimeMillis()
        val entries = optimisticParams[normalizedIdentifier] ?: return emptyMap()
        val fresh = linkedMapOf<String, Any?>()
        val stale = mutableListOf<String>()
        entries.forEach { (key, entry) ->
            if ((now - entry.writtenAtMillis) <= OPTIMISTIC_PARAM_TTL_MS) {
                fresh[key] = entry.value
            } else {
                stale += key
            }
        }
        // Stale keys are removed after the loop rather than during iteration.
        stale.forEach(entries::remove)
        // A device whose every entry expired loses its outer entry too, matching
        // clearOptimisticParam.
        if (entries.isEmpty()) {
            optimisticParams.remove(normalizedIdentifier)
        }
        return fresh
    }

    /**
     * Joins the trimmed keys with '#', so " P1 " and "D9" give "P1#D9"; returns null if either key
     * is null or blank.
     */
    fun identifierFor(productKey: String?, deviceKey: String?): String? {
        val normalizedProductKey = productKey?.trim().orEmpty()
        val normalizedDeviceKey = deviceKey?.trim().orEmpty()
        if (normalizedProductKey.isBlank() || normalizedDeviceKey.isBlank()) return null
        return "$normalizedProductKey#$normalizedDeviceKey"
    }

    fun parseIdentifier(identifier: String?): DeviceIdentity? {
        val trimmed = identifier?.trim().orEmpty()
        if (trimmed.isBlank()) return null
        // limit = 2 splits only at the first '#', so "P#D#X" gives product "P" and device "D#X";
        // text without '#' yields one part and returns null.
        val parts = trimmed.split('#', limit = 2)
        if (parts.size != 2) return null
        return parseIdentity(parts[0], parts[1])
    }

    fun boundIdentifier(context: Context, appWidgetId: Int): String? {
        // A stored blank binding is reported as unbound.
        return widgetBindings(context)[appWidgetId]?.takeIf { it.isNotBlank() }
    }

    /**
     * A null or blank identifier removes the binding instead of storing an empty one.
     */
    fun bindWidget(context: Context, appWidgetId: Int, identifier: String?) {
        val bindings = widgetBindings(context).toMutableMap()
        val normalizedIdentifier = identifier?.trim().orEmpty()
        if (normalizedIdentifier.isBlank()) {
            bindings.remove(appWidgetId)
        } else {
            bindings[appWidgetId] = normalizedIdentifier
        }
        save(context, KEY_BINDINGS, bindings)
    }

    /**
     * For each id, clears the binding, the refresh flag and both switch-pending flags, then writes
     * each of the three stores once.
     */
    fun removeWidgets(context: Context, appWidgetIds: IntArray) {
        if (appWidgetIds.isEmpty()) return
        val bindings = widgetBindings(context).toMutableMap()
        val refreshStates = widgetRefreshStates(context).toMutableMap()
        val switchPendingStates = switchPendingStates(context).toMutableMap()
        appWidgetIds.forEach { appWidgetId ->
            bindings.remove(appWidgetId)
            refreshStates.remove(appWidgetId)
            SwitchKind.entries.forEach { kind ->
                switchPendingStates.remove(switchPendingKey(appWidgetId, kind))
            }
        }
        save(context, KEY_BINDINGS, bindings)
        save(context, KEY_REFRESH_STATES, refreshStates)
        save(context, KEY_SWITCH_PENDING, switchPendingStates)
    }

    /**
     * Sorts by deviceName, ignoring case, on every read, whatever order the list was stored in.
     */
    fun availableDevices(context: Context): List<WidgetDeviceSummary> {
        return readList(
            context,
            KEY_AVAILABLE_DEVICES,
            object : TypeToken<List<WidgetDeviceSummary>>() {}
        ).sortedWith(compareBy(String.CASE_INSENSITIVE_ORDER) { it.deviceName })
    }

    /**
     * Matches the trimmed identifier exactly, loading and sorting the full list on each call.
     */
    fun summaryForIdentifier(context: Context, identifier: String?): WidgetDeviceSummary? {
        val normalizedIdentifier = identifier?.trim().orEmpty()
        if (normalizedIdentifier.isBlank()) return null
        return availableDevices(context).firstOrNull { it.identifier == normalizedIdentifier }
    }

    /**
     * Returns null when no sync or upsert has stored a snapshot for this device yet.
     */
    fun snapshot(context: Context, identifier: String?): WidgetSnapshot? {
        val normalizedIdentifier = identifier?.trim().orEmpty()
        if (normalizedIdentifier.isBlank()) return null
        return widgetSnapshots(context)[normalizedIdentifier]
    }

    /**
     * Reverse lookup giving every widget bound to this identifier in ascending id order; the
     * identifier is compared as given, without trimming.
     */
    fun widgetIdsForIdentifier(context: Context, identifier: String): IntArray {
        return widgetBindings(context)
            .filterValues { it == identifier }
            .keys
            .sorted()
            .toIntArray()
    }

    fun isRefreshing(context: Context, appWidgetId: Int): Boolean {
        val state = widgetRefreshStates(context)[appWidgetId] ?: return false
        // A refresh that never reports completion stops reading as refreshing after 30 s, and the
        // stale flag is removed from storage.
        val refreshing = System.currentTimeMillis() - state.startedAtMillis <= REFRESH_TIMEOUT_MS
        if (!refreshing) {
            setRefreshing(context, appWidgetId, false)
        }
        return refreshing
    }

    fun isSwitchPending(context: Context, appWidgetId: Int, kind: SwitchKind): Boolean {
        val key = switchPendingKey(appWidgetId, kind)
        // switchPendingStates does not filter expired entries, so this check is where an old flag
        // is noticed and cleared.
        val state = switchPendingStates(context)[key] ?: return false
        // Worked example: a flag set at t=0 reads true at t=15 000 and is removed at t=15 001.
        val pending = System.currentTimeMillis() - state.startedAtMillis <= SWITCH_PENDING_TIMEOUT_MS
        if (!pending) {
            setSwitchPending(context, appWidgetId, kind, false)
        }
        return pending
    }

    fun setRefreshing(context: Context, appWidgetId: Int, refreshing: Boolean) {
        // widgetRefreshStates has already dropped expired entries, so this save also prunes other
        // widgets' expired flags.
        val refreshStates = widgetRefreshStates(context).toMutableMap()
        if (refreshing) {
            // Setting the flag again restarts its timeout from now.
            refreshStates[appWidgetId] = WidgetRefreshState(System.currentTimeMillis())
        } else {
            refreshStates.remove(appWidgetId)
        }
        save(context, KEY_REFRESH_STATES, refreshStates)
    }

    fun setSwitchPending(
        context: Context,
        appWidgetId: Int,
        kind: SwitchKind,
        pending: Boolean,
    ) {
        // Unlike refresh states, pending states are loaded unfiltered, so other widgets' expired
        // flags stay stored until read or removed.
        val pendingStates = switchPendingStates(context).toMutableMap()
        val key = switchPendingKey(appWidgetId, kind)
        if (pending) {
            pendingStates[key] = SwitchPendingState(System.currentTimeMillis())
        } else {
            pendingStates.remove(key)
        }
        save(context, KEY_SWITCH_PENDING, pendingStates)
    }

    /**
     * Bindings, switch-pending flags and in-memory optimistic params are left untouched, so
     * widgets stay bound to identifiers whose snapshots are now gone.
     */
    fun clearSessionData(context: Context) {
        save(context, KEY_AVAILABLE_DEVICES, emptyList<WidgetDeviceSummary>())
        save(context, KEY_SNAPSHOTS, emptyMap<String, WidgetSnapshot>())
        save(context, KEY_REFRESH_STATES, emptyMap<Int, WidgetRefreshState>())
    }

    /**
     * The summary list is rebuilt from this device list alone, so devices missing from it leave
     * the list, while their snapshots stay in the map.
     */
    fun syncAvailableDevices(context: Context, devices: List<Device>) {
        val snapshots = widgetSnapshots(context).toMutableMap()
        val availableDevices = mutableListOf<WidgetDeviceSummary>()

        // A device with a null or blank product or device key is skipped entirely.
        devices.forEach { device ->
            val identity = parseIdentity(device.productKey, device.deviceKey) ?: return@forEach
            val previousSnapshot = snapshots[identity.identifier]
            // Battery falls back to the previous snapshot, so params without a battery reading
            // keep the earlier value, such as 80.
            val batteryPercent = resolvePrimaryBatteryPercent(device.params)
                ?: previousSnapshot?.batteryPercent
            // Only the snapshot's lastUpdated falls back; the summary is rebuilt below from this
            // device alone.
            val lastUpdated = device.lastParamsUpdateMillis
                ?: previousSnapshot?.lastUpdated
            // The name falls back to the previous name, then the model, then the device key.
            // Battery is clamped, so 130 is stored as 100 and -5 as 0. connectStatus and
            // onlineChannelState are not read from Device and carry over, or become 0 with no
            // earlier snapshot. onlineStatus is 1 or 0 from the online flag.
            snapshots[identity.identifier] = WidgetSnapshot(
                deviceIdentifier = identity.identifier,
                deviceName = device.name.ifBlank { previousSnapshot?.deviceName ?: device.model.ifBlank { device.deviceKey.orEmpty() } },
                productName = device.model.ifBlank { previousSnapshot?.productName.orEmpty() },
                productKey = identity.productKey,
                deviceKey = identity.deviceKey,
                batteryPercent = batteryPercent?.coerceIn(0, 100),
                isOnline = device.online,
                statusText = if (device.online) WidgetStatusState.Online.storageValue else WidgetStatusState.Offline.storageValue,
                lastUpdated = lastUpdated,
                rawDeviceJson = device.rawDeviceJson ?: previousSnapshot?.rawDeviceJson,
                params = device.params.ifEmpty { previousSnapshot?.params.orEmpty() },
                channelId = device.channelId ?: previousSnapshot?.channelId,
                wifiOnline = device.wifiOnline,
                wsOnline = device.wsOnline,
                bleOnline = device.bleOnline,
                connectStatus = previousSnapshot?.connectStatus ?: 0,
                onlineStatus = if (device.online) 1 else 0,
                onlineChannelState = previousSnapshot?.onlineChannelState ?: 0,
                isLocalBleOnly = device.isLocalBleOnly,
                isCloudBacked = device.isCloudBacked,
                wifiProvisioned = device.wifiProvisioned,
                supportsWifiProvisioning = device.supportsWifiProvisioning,
                preferredTransport = device.preferredTransport.name,
                bleAddress = device.bleAddress ?: previousSnapshot?.bleAddress,
                pairDeviceJson = device.pairDeviceJson ?: previousSnapshot?.pairDeviceJson,
            )

            // The summary name skips the previous snapshot and falls back from name to model to
            // device key.
            availableDevices += WidgetDeviceSummary(
                identifier = identity.identifier,
                deviceName = device.name.ifBlank { device.model.ifBlank { identity.deviceKey } },
                productName = device.model,
                productKey = identity.productKey,
                deviceKey = identity.deviceKey
            )
        }

        save(context, KEY_SNAPSHOTS, snapshots)
        // distinctBy keeps the first summary for a duplicated identifier, while the snapshot map
        // keeps the last device written for it.
        save(context, KEY_AVAILABLE_DEVICES, availableDevices.distinctBy { it.identifier }.sortedWith(compareBy(String.CASE_INSENSITIVE_ORDER) { it.deviceName }))
    }

    /**
     * Performs the same merge for cloud device models, which supply status fields but no params,
     * battery or transport data; those come only from the previous snapshot.
     */
    fun syncAvailableDeviceModels(context: Context, deviceModels: List<QuecDeviceModel>) {
        val snapshots = widgetSnapshots(context).toMutableMap()
        val availableDevices = mutableListOf<WidgetDeviceSummary>()

        deviceModels.forEach { deviceModel ->
            // Keys are taken as reported (only blank ones are skipped), not trimmed.
            val productKey = deviceModel.productKey?.takeIf { it.isNotBlank() } ?: return@forEach
            val deviceKey = deviceModel.deviceKey?.takeIf { it.isNotBlank() } ?: return@forEach
            val identity = DeviceIdentity(productKey, deviceKey)
            // Because these keys are not trimmed, " P1" would not find a snapshot stored under
            // "P1#..." by the trimming paths.
            val previousSnapshot = snapshots[identity.identifier]
            // Either status field above zero means online.
            val isOnline = deviceModel.onlineStatus > 0 || deviceModel.onlineChannelState > 0
            // Worked example: onlineStatus 0, onlineChannelState 0 and connectStatus 1 give
            // Connecting, with isOnline false.
            val statusState = when {
                isOnline -> WidgetStatusState.Online
                deviceModel.connectStatus > 0 -> WidgetStatusState.Connecting
                else -> WidgetStatusState.Offline
            }
            // rawDeviceJson is always the freshly serialized model, and isCloudBacked is always
            // true. wifiOnline and wsOnline take isOnline only when there is no previous snapshot,
            // and wifiProvisioned then defaults to true.
            snapshots[identity.identifier] = WidgetSnapshot(
                deviceIdentifier = identity.identifier,
                deviceName = deviceModel.deviceName?.takeIf { it.isNotBlank() }
                    ?: deviceModel.productName?.takeIf { it.isNotBlank() }
                    ?: previousSnapshot?.deviceName
                    ?: deviceKey,
                productName = deviceModel.productName?.takeIf { it.isNotBlank() }
                    ?: previousSnapshot?.productName.orEmpty(),
                productKey = identity.productKey,
                deviceKey = identity.deviceKey,
                batteryPercent = previousSnapshot?.batteryPercent,
                isOnline = isOnline,
                statusText = statusState.storageValue,
                lastUpdated = previousSnapshot?.lastUpdated,
                rawDeviceJson = gson.toJson(deviceModel),
                params = previousSnapshot?.params.orEmpty(),
                channelId = previousSnapshot?.channelId,
                wifiOnline = previousSnapshot?.wifiOnline ?: isOnline,
                wsOnline = previousSnapshot?.wsOnline ?: isOnline,
                bleOnline = previousSnapshot?.bleOnline ?: false,
                connectStatus = deviceModel.connectStatus,
                onlineStatus = deviceModel.onlineStatus,
                onlineChannelState = deviceModel.onlineChannelState,
                isLocalBleOnly = previousSnapshot?.isLocalBleOnly ?: false,
                isCloudBacked = true,
                wifiProvisioned = previousSnapshot?.wifiProvisioned ?: true,
                supportsWifiProvisioning = previousSnapshot?.supportsWifiProvisioning ?: false,
                preferredTransport = previousSnapshot?.preferredTransport.orEmpty(),
                bleAddress = previousSnapshot?.bleAddress,
                pairDeviceJson = previousSnapshot?.pairDeviceJson,
            )

            // Uses the same name fallback as the snapshot, including the previous snapshot's name,
            // unlike syncAvailableDevices.
            availableDevices += WidgetDeviceSummary(
                identifier = identity.identifier,
                deviceName = deviceModel.deviceName?.takeIf { it.isNotBlank() }
                    ?: deviceModel.productName?.takeIf { it.isNotBlank() }
                    ?: previousSnapshot?.deviceName
                    ?: identity.deviceKey,
                productName = deviceModel.productName?.takeIf { it.isNotBlank() }
                    ?: previousSnapshot?.productName.orEmpty(),
                productKey = identity.productKey,
                deviceKey = identity.deviceKey
            )
        }

        save(context, KEY_SNAPSHOTS, snapshots)
        save(context, KEY_AVAILABLE_DEVICES, availableDevices.distinctBy { it.identifier }.sortedWith(compareBy(String.CASE_INSENSITIVE_ORDER) { it.deviceName }))
    }

    /**
     * Stores the snapshot under its deviceIdentifier as given, without trimming.
     */
    fun upsertSnapshot(context: Context, snapshot: WidgetSnapshot) {
        val snapshots = widgetSnapshots(context).toMutableMap()
        snapshots[snapshot.deviceIdentifier] = snapshot
        save(context, KEY_SNAPSHOTS, snapshots)

        // Replaces or appends the matching summary, so a device updated through a snapshot becomes
        // selectable even if no sync listed it.
        val discovered = availableDevices(context).toMutableList()
        val summary = WidgetDeviceSummary(
            identifier = snapshot.deviceIdentifier,
            deviceName = snapshot.deviceName,
            productName = snapshot.productName,
            productKey = snapshot.productKey,
            deviceKey = snapshot.deviceKey
        )
        val existingIndex = discovered.indexOfFirst { it.identifier == snapshot.deviceIdentifier }
        if (existingIndex >= 0) {
            discovered[existingIndex] = summary
        } else {
            discovered += summary
        }
        save(
            context,
            KEY_AVAILABLE_DEVICES,
            discovered.distinctBy { it.identifier }.sortedWith(compareBy(String.CASE_INSENSITIVE_ORDER) { it.deviceName })
        )
    }

    /**
     * Applies the same trimming and blank checks as identifierFor, but returns both keys.
     */
    private fun parseIdentity(productKey: String?, deviceKey: String?): DeviceIdentity? {
        val normalizedProductKey = productKey?.trim().orEmpty()
        val normalizedDeviceKey = deviceKey?.trim().orEmpty()
        if (normalizedProductKey.isBlank() || normalizedDeviceKey.isBlank()) return null
        return DeviceIdentity(normalizedProductKey, normalizedDeviceKey)
    }

    private fun widgetBindings(context: Context): Map<Int, String> {
        // Gson writes map keys as JSON strings, and the Int key type in the token converts them
        // back to widget ids.
        return readMap(context, KEY_BINDINGS, object : TypeToken<Map<Int, String>>() {})
    }

    private fun widgetRefreshStates(context: Context): Map<Int, WidgetRefreshState> {
        // Expired entries are filtered out on every read, so callers never see them and the next
        // save of this store omits them.
        val currentStates = readMap(context, KEY_REFRESH_STATES, object : TypeToken<Map<Int, WidgetRefreshState>>() {})
        return currentStates.filterValues {
            System.currentTimeMillis() - it.startedAtMillis <= REFRESH_TIMEOUT_MS
        }
    }

    private fun widgetSnapshots(context: Context): Map<String, WidgetSnapshot> {
        return readMap(context, KEY_SNAPSHOTS, object : TypeToken<Map<String, WidgetSnapshot>>() {})
    }

    private fun switchPendingStates(context: Context): Map<String, SwitchPendingState> {
        return readMap(context, KEY_SWITCH_PENDING, object : TypeToken<Map<String, SwitchPendingState>>() {})
    }

    /**
     * A missing key or JSON that fails to parse yields an empty collection instead of an
     * exception.
     */
    private fun <T> readMap(context: Context, key: String, token: TypeToken<T>): T {
        val raw = prefs(context).getString(key, null) ?: return emptyValue(token)
        return runCatching { gson.fromJson<T>(raw, token.type) }.getOrElse { emptyValue(token) }
    }

    /**
     * Behaves the same as readMap; the two differ only in name.
     */
    private fun <T> readList(context: Context, key: String, token: TypeToken<T>): T {
        val raw = prefs(context).getString(key, null) ?: return emptyValue(token)
        return runCatching { gson.fromJson<T>(raw, token.type) }.getOrElse { emptyValue(token) }
    }

    private fun save(context: Context, key: String, value: Any?) {
        // apply() writes to disk in the background, but the in-memory preferences change at once,
        // so the next read in this process sees the value.
        prefs(context).edit().putString(key, gson.toJson(value)).apply()
    }

    /**
     * Chooses the empty value by type name; a Kotlin List or Map token reports java.util.List or
     * java.util.Map, and any other type throws IllegalStateException.
     */
    private fun <T> emptyValue(token: TypeToken<T>): T {
        val typeName = token.type.typeName
        return when {
            typeName.startsWith("java.util.List") -> emptyList<Any>() as T
            typeName.startsWith("java.util.Map") -> emptyMap<Any, Any>() as T
            else -> error("Unsupported empty type for $typeName")
        }
    }

    private fun prefs(context: Context): SharedPreferences {
        // Uses the application context, so every caller's context reaches the same preferences
        // file.
        return context.applicationContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
    }

    private fun switchPendingKey(appWidgetId: Int, kind: SwitchKind): String {
        // Worked example: widget 12 with Dc gives "12_dc".
        return "${appWidgetId}_${kind.storageKey}"
    }
}
