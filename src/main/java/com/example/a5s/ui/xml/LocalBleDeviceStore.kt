/*
 * Keeps `LocalBleDevice` records as one Gson JSON array in private SharedPreferences, with a
 * volatile in-memory copy in front of it. `init` must run first: without a context, `list` returns
 * empty and `save` drops writes. Every write loads the list through `list`, changes a copy, and
 * hands it to `save`, which refreshes the cache and then persists. Entries are keyed by product
 * key, device key and the region key taken from `SessionStore`, so the same device can have one
 * entry per region. `toDevice` turns a stored record into the app's `Device` model.
 */
package com.example.a5s.ui.xml

import android.content.Context
import com.example.a5s.iot.model.Device
import com.example.a5s.iot.model.PreferredTransport
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

object LocalBleDeviceStore {
    private const val PREFS_NAME = "local_ble_devices"
    private const val KEY_DEVICES = "devices"
    private val gson = Gson()

    @Volatile
    private var appContext: Context? = null

    @Volatile
    private var cachedDevices: List<LocalBleDevice>? = null

    fun init(context: Context) {
        appContext = context.applicationContext
    }

    fun list(): List<LocalBleDevice> {
        cachedDevices?.let { return it }
        // Before `init` this returns empty without caching, so the first call after `init` still
        // reads storage.
        val context = appContext ?: return emptyList()
        val raw = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
            .getString(KEY_DEVICES, null)
        if (raw == null) {
            cachedDevices = emptyList()
            return emptyList()
        }
        // Unparseable JSON gives an empty list, and that empty list is cached; the next `save`
        // replaces the stored text.
        return runCatching {
            val type = object : TypeToken<List<LocalBleDevice>>() {}.type
            gson.fromJson<List<LocalBleDevice>>(raw, type).orEmpty()
        }.getOrDefault(emptyList()).also { cachedDevices = it }
    }

    fun listGuestVisible(): List<LocalBleDevice> =
        list().filter { it.visibleInGuestMode }

    fun listForCurrentRegion(): List<LocalBleDevice> {
        // Guest mode ignores the region and shows every guest-visible entry.
        if (SessionStore.isGuestMode()) return listGuestVisible()
        // Outside guest mode, a missing or blank region shows nothing.
        val currentRegionKey = SessionStore.region?.key?.takeIf { it.isNotBlank() }
            ?: return emptyList()
        return list().filter { it.regionKey.equals(currentRegionKey, ignoreCase = true) }
    }

    fun upsert(device: LocalBleDevice) {
        val current = list().toMutableList()
        // The session region is stamped onto the record when one exists; otherwise the record
        // keeps its own region key.
        val incoming = device.withCurrentRegion()
        val index = current.indexOfFirst { it.hasSameScopedIdentity(incoming) }
        if (index >= 0) {
            val previous = current[index]
            // On a merge, blank strings and null JSON keep the previous value, and the flags stay
            // true once set. For example, previous name "Lamp" with incoming "" stays "Lamp". The
            // preferred transport always takes the incoming value.
            current[index] = incoming.copy(
                name = incoming.name.ifBlank { previous.name },
                model = incoming.model.ifBlank { previous.model },
                address = incoming.address.ifBlank { previous.address },
                rawDeviceJson = incoming.rawDeviceJson ?: previous.rawDeviceJson,
                wifiProvisioned = incoming.wifiProvisioned || previous.wifiProvisioned,
                supportsWifiProvisioning = incoming.supportsWifiProvisioning || previous.supportsWifiProvisioning,
                pairDeviceJson = incoming.pairDeviceJson ?: previous.pairDeviceJson,
                preferredTransport = incoming.preferredTransport,
                visibleInGuestMode = incoming.visibleInGuestMode || previous.visibleInGuestMode,
                lastSeenMillis = System.currentTimeMillis()
            )
        } else {
            current.add(incoming.copy(lastSeenMillis = System.currentTimeMillis()))
        }
        save(current)
    }

    fun updateWifiProvisioned(productKey: String, deviceKey: String, provisioned: Boolean) {
        // This changes only the entry in the current region and does nothing if there is none.
        mutate(productKey, deviceKey) { previous ->
            previous.copy(
                wifiProvisioned = provisioned,
                lastSeenMillis = System.currentTimeMillis()
            )
        }
    }

    fun updatePreferredTransport(
        productKey: String,
        deviceKey: String,
        preferredTransport: PreferredTransport
    ) {
        mutate(productKey, deviceKey) { previous ->
            previous.copy(
                preferredTransport = preferredTransport,
                lastSeenMillis = System.currentTimeMillis()
            )
        }
    }

    /**
     * Unlike `getForCurrentRegion`, this matches in any region and returns the first hit.
     */
    fun get(productKey: String, deviceKey: String): LocalBleDevice? =
        list().firstOrNull { it.productKey == productKey && it.deviceKey == deviceKey }

    fun getForCurrentRegion(productKey: String, deviceKey: String): LocalBleDevice? =
        listForCurrentRegion().firstOrNull { it.productKey == productKey && it.deviceKey == deviceKey }

    /**
     * This drops matching entries in every region, not just the current one.
     */
    fun remove(productKey: String, deviceKey: String) {
        save(
            list().filterNot { it.productKey == productKey && it.deviceKey == deviceKey }
        )
    }

    fun saveLocalOnly(
        productKey: String,
        deviceKey: String,
        name: String,
        model: String,
        address: String,
        rawDeviceJson: String? = null,
        supportsWifiProvisioning: Boolean = false,
        pairDeviceJson: String? = null
    ) {
        // Passing false for `wifiProvisioned` cannot clear an existing true, because `upsert` ORs
        // the flags. Guest visibility likewise only turns on.
        upsert(
            LocalBleDevice(
                productKey = productKey,
                deviceKey = deviceKey,
                name = name,
                model = model.ifBlank { productKey },
                address = address,
                rawDeviceJson = rawDeviceJson,
                wifiProvisioned = false,
                supportsWifiProvisioning = supportsWifiProvisioning,
                pairDeviceJson = pairDeviceJson,
                preferredTransport = PreferredTransport.BLE,
                visibleInGuestMode = SessionStore.isGuestMode()
            )
        )
    }

    fun clear() {
        // Setting the cache to empty stops the next `list` from rereading the file that is being
        // deleted.
        cachedDevices = emptyList()
        appContext?.deleteSharedPreferences(PREFS_NAME)
    }

    /**
     * The id joins the two keys with "_". The name falls back to the model, then to the product
     * key. `online` is always false here.
     */
    fun toDevice(local: LocalBleDevice): Device =
        Device(
            id = "${local.productKey}_${local.deviceKey}",
            name = local.name.ifBlank { local.model.ifBlank { local.productKey } },
            model = local.model.ifBlank { local.productKey },
            online = false,
            productKey = local.productKey,
            deviceKey = local.deviceKey,
            rawDeviceJson = local.rawDeviceJson,
            wifiProvisioned = local.wifiProvisioned,
            supportsWifiProvisioning = local.supportsWifiProvisioning,
            preferredTransport = local.preferredTransport,
            bleAddress = local.address,
            pairDeviceJson = local.pairDeviceJson
        )

    private fun mutate(
        productKey: String,
        deviceKey: String,
        transform: (LocalBleDevice) -> LocalBleDevice
    ) {
        val current = list().toMutableList()
        // The probe carries the current region. With no region it is null, which matches entries
        // whose region is null or blank.
        val index = current.indexOfFirst {
            it.hasSameScopedIdentity(
                LocalBleDevice(
                    productKey = productKey,
                    deviceKey = deviceKey,
                    name = "",
                    model = "",
                    address = "",
                    regionKey = currentRegionKey()
                )
            )
        }
        if (index < 0) return
        current[index] = transform(current[index])
        save(current)
    }

    private fun LocalBleDevice.withCurrentRegion(): LocalBleDevice {
        // With no session region, the record's existing region key is kept.
        val currentRegionKey = currentRegionKey() ?: return this
        return copy(regionKey = currentRegionKey)
    }

    private fun currentRegionKey(): String? =
        SessionStore.region?.key?.takeIf { it.isNotBlank() }

    // Same product/device key and same region; a blank region key counts as no region.
    private fun LocalBleDevice.hasSameScopedIdentity(other: LocalBleDevice): Boolean {
        if (productKey != other.productKey || deviceKey != other.deviceKey) return false
        val currentRegion = regionKey?.takeIf { it.isNotBlank() }
        val otherRegion = other.regionKey?.takeIf { it.isNotBlank() }
        // The null-safe `equals` treats two missing regions as equal.
        return currentRegion.equals(otherRegion, ignoreCase = true)
    }

    private fun save(devices: List<LocalBleDevice>) {
        // Without a context, the change is lost and the cache is left unchanged.
        val context = appContext ?: return
        // The cache is updated before the write, and `apply` persists asynchronously, so reads see
        // the new list at once.
        cachedDevices = devices
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
            .edit()
            .putString(KEY_DEVICES, gson.toJson(devices))
            .apply()
    }
}
