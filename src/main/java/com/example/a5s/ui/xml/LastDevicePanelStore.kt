/*
 * Saves the launch details of the last opened device panel in shared preferences and later finds
 * the same device in a new list, but only while the session that saved it is still active.
 * saveFromIntent reads intent extras into the private payload, stamps it with the current session
 * signature and stores it as JSON. hasSavedPanelForCurrentSession and findMatchingDevice read it
 * back through readPayload and reject it when the signature no longer matches. clear deletes the
 * stored entry.
 */
package com.example.a5s.ui.xml

import android.content.Context
import android.content.Intent
import com.example.a5s.iot.model.Device
import com.google.gson.Gson

object LastDevicePanelStore {
    private const val PREFS_NAME = "settings_prefs"
    private const val KEY_LAST_PANEL_PAYLOAD = "last_device_panel_payload"
    private val gson = Gson()

    /**
     * Nothing is written, and any earlier entry stays, when the intent has no usable identifier or
     * no session signature can be built.
     */
    fun saveFromIntent(context: Context, intent: Intent) {
        val payload = DevicePanelLaunchPayload.fromIntent(intent) ?: return
        val signature = currentSessionSignature() ?: return
        // fromIntent leaves the signature empty, so the saved copy carries the signature of the
        // session that saved it.
        val normalized = payload.copy(sessionSignature = signature)
        context.applicationContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
            .edit()
            .putString(KEY_LAST_PANEL_PAYLOAD, gson.toJson(normalized))
            .apply()
    }

    fun hasSavedPanelForCurrentSession(context: Context): Boolean {
        val payload = readPayload(context) ?: return false
        val signature = currentSessionSignature() ?: return false
        // hasMatchKey is checked again because the stored JSON is read back without further
        // checks.
        return payload.sessionSignature == signature && payload.hasMatchKey()
    }

    /**
     * Tries identifiers from most to least specific and returns the first device that matches:
     * product and device key together, then channel id, BLE address ignoring case,
     * DeviceCardPrefsStore.stableKey, and finally the exact name. For example, a payload with only
     * a channel id and a name skips the first step and returns the first device with that channel
     * id.
     */
    fun findMatchingDevice(context: Context, devices: List<Device>): Device? {
        val payload = readPayload(context) ?: return null
        val signature = currentSessionSignature() ?: return null
        if (payload.sessionSignature != signature) return null

        // Both keys must be non-blank. A product key alone never matches in this step.
        payload.productKey
            ?.takeIf { it.isNotBlank() }
            ?.let { product ->
                payload.deviceKey
                    ?.takeIf { it.isNotBlank() }
                    ?.let { key ->
                        devices.firstOrNull { it.productKey == product && it.deviceKey == key }
                            ?.let { return it }
                    }
            }

        payload.channelId
            ?.takeIf { it.isNotBlank() }
            ?.let { channelId ->
                devices.firstOrNull { it.channelId == channelId }
                    ?.let { return it }
            }

        payload.bleAddress
            ?.takeIf { it.isNotBlank() }
            ?.let { address ->
                devices.firstOrNull { it.bleAddress.equals(address, ignoreCase = true) }
                    ?.let { return it }
            }

        payload.stableKey
            ?.takeIf { it.isNotBlank() }
            ?.let { stableKey ->
                devices.firstOrNull { DeviceCardPrefsStore.stableKey(it) == stableKey }
                    ?.let { return it }
            }

        payload.deviceName
            ?.takeIf { it.isNotBlank() }
            ?.let { name ->
                devices.firstOrNull { it.name == name }
                    ?.let { return it }
            }

        return null
    }

    fun clear(context: Context) {
        context.applicationContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
            .edit()
            .remove(KEY_LAST_PANEL_PAYLOAD)
            .apply()
    }

    /**
     * Returns null when nothing is stored or the JSON cannot be parsed. Any Throwable from Gson is
     * swallowed.
     */
    private fun readPayload(context: Context): DevicePanelLaunchPayload? {
        val raw = context.applicationContext
            .getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
            .getString(KEY_LAST_PANEL_PAYLOAD, null)
            ?: return null
        return try {
            gson.fromJson(raw, DevicePanelLaunchPayload::class.java)
        } catch (_: Throwable) {
            null
        }
    }

    // Identifies the current session: "guest" in guest mode, otherwise "<region key>:<access token>".
    private fun currentSessionSignature(): String? {
        // Guest mode is checked first, so all guest sessions share one signature and a guest
        // payload stays valid between guest launches.
        if (SessionStore.isGuestMode()) return "guest"
        if (!SessionStore.isLoggedIn()) return null
        val region = SessionStore.region?.key ?: return null
        // A blank token counts as no session, so nothing can be saved or matched.
        val token = SessionStore.token?.accessToken?.takeIf { it.isNotBlank() } ?: return null
        return "$region:$token"
    }

    private data class DevicePanelLaunchPayload(
        val sessionSignature: String,
        val deviceName: String?,
        val productKey: String?,
        val deviceKey: String?,
        val channelId: String?,
        val stableKey: String?,
        val bleAddress: String?
    ) {
        fun hasMatchKey(): Boolean {
            return !productKey.isNullOrBlank() ||
                !deviceKey.isNullOrBlank() ||
                !channelId.isNullOrBlank() ||
                !stableKey.isNullOrBlank() ||
                !bleAddress.isNullOrBlank() ||
                !deviceName.isNullOrBlank()
        }

        companion object {
            fun fromIntent(intent: Intent): DevicePanelLaunchPayload? {
                // Missing extras become empty strings here and are turned back into null when the
                // payload is built.
                val deviceName = intent.getStringExtra("extra_device_name")?.trim().orEmpty()
                val productKey = intent.getStringExtra("extra_product_key")?.trim().orEmpty()
                val deviceKey = intent.getStringExtra("extra_device_key")?.trim().orEmpty()
                val channelId = intent.getStringExtra("extra_channel_id")?.trim()
                    ?.takeIf { it.isNotBlank() }
                // The BLE address is stored as given, without trimming.
                val bleAddress = intent.getStringExtra("extra_ble_address")
                // Stable key falls back from device key to product key to device name.
                val legacyKey = deviceKey.ifBlank { productKey.ifBlank { deviceName.ifBlank { null } } }
                val payload = DevicePanelLaunchPayload(
                    sessionSignature = "",
                    deviceName = deviceName.ifBlank { null },
                    productKey = productKey.ifBlank { null },
                    deviceKey = deviceKey.ifBlank { null },
                    channelId = channelId,
                    stableKey = legacyKey,
                    bleAddress = bleAddress
                )
                // Returns null when every identifier is null or blank, so saveFromIntent stores
                // nothing.
                return payload.takeIf { it.hasMatchKey() }
            }
        }
    }
}
