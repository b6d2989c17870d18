/*
 * Keeps Wi-Fi passwords in a preferences file keyed by SSID, records which SSID last provisioned
 * successfully, and reads the phone's current and nearby Wi-Fi networks. Every read of the phone's
 * network first passes canReadCurrentWifi. On Android 13 and later that gate needs the
 * nearby-Wi-Fi permission; on older versions it needs a location permission plus enabled location
 * services. Wi-Fi must be on in both cases. preferred returns the last successful credential when
 * one is stored, and otherwise the connected SSID with any saved password. The nearby scan sleeps
 * on its thread while results settle, so callers run it off the main thread.
 */
package com.example.a5s.ui.xml

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.location.LocationManager
import android.net.wifi.WifiInfo
import android.net.wifi.WifiManager
import android.os.Build
import androidx.core.content.ContextCompat
import androidx.core.location.LocationManagerCompat
import androidx.security.crypto.EncryptedSharedPreferences
import androidx.security.crypto.MasterKeys
import com.example.a5s.R

object WifiCredentialStore {
    private const val PREFS_NAME = "wifi_credentials"
    /**
     * Frequency range in MHz treated as 2.4 GHz by the nearby-scan merge and ordering; both ends
     * are inclusive.
     */
    internal val BAND_24GHZ_MHZ = 2400..2500
    /**
     * Reserved key stored in the same file as the SSID entries; its value is an SSID, not a
     * password.
     */
    private const val KEY_LAST_SUCCESS_SSID = "__last_success_ssid"
    /**
     * Pause between requesting a scan and reading scanResults, so a scan that started has time to
     * refresh the cached list.
     */
    private const val PHONE_WIFI_SCAN_SETTLE_MS = 1_200L

    /**
     * Opens a new preferences handle on each call; entries map SSID to password, plus the reserved
     * last-success key.
     */
    private fun prefs(context: Context) = try {
        val masterKey = MasterKeys.getOrCreate(MasterKeys.AES256_GCM_SPEC)
        EncryptedSharedPreferences.create(
            PREFS_NAME,
            masterKey,
            context.applicationContext,
            EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
            EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM,
        )
    } catch (_: Exception) {
        context.applicationContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
    }

    /**
     * The last successful credential wins even when the phone is now on another network; the
     * connected network is returned only when no success has been recorded.
     */
    fun preferred(context: Context): WifiCredential {
        return lastSuccessful(context) ?: current(context)
    }

    /**
     * When the network can't be read, currentNetworkInfo gives a blank SSID, and the password is
     * then empty without touching storage; an SSID with no saved entry also yields an empty
     * password.
     */
    fun current(context: Context): WifiCredential {
        val current = currentNetworkInfo(context)
        val resolvedSsid = current.ssid
        return WifiCredential(
            ssid = resolvedSsid,
            password = if (resolvedSsid.isBlank()) "" else prefs(context).getString(resolvedSsid, "").orEmpty(),
        )
    }

    /**
     * Same lookup as current, but keeps the connection frequency so callers can test the band
     * through WifiNetworkInfo.
     */
    fun currentNetwork(context: Context): WifiNetworkInfo {
        val current = currentNetworkInfo(context)
        return WifiNetworkInfo(
            ssid = current.ssid,
            password = if (current.ssid.isBlank()) "" else prefs(context).getString(current.ssid, "").orEmpty(),
            frequencyMhz = current.frequencyMhz,
        )
    }

    /**
     * A blank SSID is ignored silently; apply writes asynchronously, so the call returns before
     * the data reaches disk.
     */
    fun save(context: Context, ssid: String, password: String) {
        if (ssid.isBlank()) return
        prefs(context).edit().putString(ssid, password).apply()
    }

    /**
     * Password and last-success marker go in one edit, so they are applied together.
     */
    fun saveSuccessful(context: Context, ssid: String, password: String) {
        if (ssid.isBlank()) return
        prefs(context).edit()
            .putString(ssid, password)
            .putString(KEY_LAST_SUCCESS_SSID, ssid)
            .apply()
    }

    /**
     * Trims before the lookup, so " Home " reads the entry stored under "Home"; blank input
     * returns an empty credential without reading storage.
     */
    fun saved(context: Context, ssid: String): WifiCredential {
        val normalized = ssid.trim()
        if (normalized.isBlank()) {
            return WifiCredential(ssid = "", password = "")
        }

        return WifiCredential(
            ssid = normalized,
            password = prefs(context).getString(normalized, "").orEmpty(),
        )
    }

    /**
     * Returns null when no success was recorded; the password comes through saved, so it is empty
     * if the SSID entry is missing.
     */
    fun lastSuccessful(context: Context): WifiCredential? {
        val lastSsid = prefs(context).getString(KEY_LAST_SUCCESS_SSID, "").orEmpty().trim()
        if (lastSsid.isBlank()) {
            return null
        }

        return saved(context, lastSsid)
    }

    /**
     * Reports only the combined result; callers check isWifiEnabled separately when they need to
     * choose a message.
     */
    fun canReadCurrentWifi(context: Context): Boolean {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            hasNearbyWifiPermission(context) && isWifiEnabled(context)
        } else {
            hasLocationPermission(context) && isLocationServiceEnabled(context) && isWifiEnabled(context)
        }
    }

    fun canScanNearbyWifi(context: Context): Boolean {
        return canReadCurrentWifi(context)
    }

    /**
     * Checks permissions only, not Wi-Fi or location state, so it answers whether a permission
     * request is still needed.
     */
    fun hasNearbyScanPermissions(context: Context): Boolean {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            hasNearbyWifiPermission(context)
        } else {
            hasLocationPermission(context)
        }
    }

    /**
     * True below Android 13, matching the extra location-service condition in canReadCurrentWifi.
     */
    fun requiresLocationServiceForScan(): Boolean {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU
    }

    @Suppress("DEPRECATION")
    fun requiredNearbyScanPermissions(): Array<String> {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            arrayOf(Manifest.permission.NEARBY_WIFI_DEVICES)
        } else {
            arrayOf(
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION,
            )
        }
    }

    fun isWifiEnabled(context: Context): Boolean {
        val wifiManager = context.applicationContext.getSystemService(Context.WIFI_SERVICE) as? WifiManager
            ?: return false
        return wifiManager.isWifiEnabled
    }

    @Suppress("DEPRECATION")
    fun scanNearbyProvisionableSsids(context: Context): List<String> {
        if (!canScanNearbyWifi(context)) return emptyList()

        val wifiManager = context.applicationContext.getSystemService(Context.WIFI_SERVICE) as? WifiManager
            ?: return emptyList()
        if (!wifiManager.isWifiEnabled) return emptyList()

        // Scan failures are ignored; the cached scan results are read below.
        runCatching { wifiManager.startScan() }
        Thread.sleep(PHONE_WIFI_SCAN_SETTLE_MS)

        val unknownLabel = context.getString(R.string.wifi_unknown_ssid)
        // Insertion-ordered map with one entry per SSID; the value is the chosen frequency, or
        // null when no positive frequency was reported.
        val ssidToFrequency = linkedMapOf<String, Int?>()
        wifiManager.scanResults.orEmpty().forEach { result ->
            val ssid = result.SSID.orEmpty().trim().removeSurrounding("\"")
            if (ssid.isBlank() || ssid.equals(unknownLabel, ignoreCase = true)) return@forEach

            val frequency = result.frequency.takeIf { it > 0 }
            val previousFrequency = ssidToFrequency[ssid]
            // An SSID seen on several bands keeps a 2.4 GHz frequency when one is known.
            ssidToFrequency[ssid] = when {
                previousFrequency == null -> frequency
                // Example: "Home" seen first at 5180 and then at 2437 — 5180 is outside the band
                // and 2437 is inside, so 2437 is kept. Seen first at 2412, it stays at 2412
                // whatever follows.
                previousFrequency in BAND_24GHZ_MHZ -> previousFrequency
                frequency == null -> previousFrequency
                frequency in BAND_24GHZ_MHZ -> frequency
                else -> previousFrequency
            }
        }

        // 2.4 GHz and unknown-band networks first, then by name ignoring case.
        return ssidToFrequency.entries
            .sortedWith(
                compareBy<Map.Entry<String, Int?>> { entry ->
                    if (entry.value != null && entry.value !in BAND_24GHZ_MHZ) 1 else 0
                }.thenBy { entry -> entry.key.lowercase() },
            )
            .map { entry -> entry.key }
    }

    /**
     * Used only on Android 13 and later, where nearby Wi-Fi access replaces the location
     * requirement.
     */
    private fun hasNearbyWifiPermission(context: Context): Boolean {
        return ContextCompat.checkSelfPermission(
            context,
            Manifest.permission.NEARBY_WIFI_DEVICES,
        ) == PackageManager.PERMISSION_GRANTED
    }

    /**
     * Either the fine or the coarse grant is enough.
     */
    fun hasLocationPermission(context: Context): Boolean {
        val fineGranted = ContextCompat.checkSelfPermission(
            context,
            Manifest.permission.ACCESS_FINE_LOCATION,
        ) == PackageManager.PERMISSION_GRANTED
        val coarseGranted = ContextCompat.checkSelfPermission(
            context,
            Manifest.permission.ACCESS_COARSE_LOCATION,
        ) == PackageManager.PERMISSION_GRANTED
        return fineGranted || coarseGranted
    }

    /**
     * Returns false when no location service is available.
     */
    fun isLocationServiceEnabled(context: Context): Boolean {
        val locationManager = context.getSystemService(Context.LOCATION_SERVICE) as? LocationManager
            ?: return false
        return LocationManagerCompat.isLocationEnabled(locationManager)
    }

    @Suppress("DEPRECATION")
    private fun currentNetworkInfo(context: Context): RawWifiInfo {
        if (!canReadCurrentWifi(context)) {
            return RawWifiInfo("", null)
        }

        val wifiManager = context.applicationContext.getSystemService(Context.WIFI_SERVICE) as? WifiManager
            ?: return RawWifiInfo("", null)
        if (!wifiManager.isWifiEnabled) {
            return RawWifiInfo("", null)
        }

        val connectionInfo: WifiInfo = wifiManager.connectionInfo ?: return RawWifiInfo("", null)
        val ssid = connectionInfo.ssid
            ?.trim()
            ?.takeIf { it.isNotBlank() && !it.equals(context.getString(R.string.wifi_unknown_ssid), ignoreCase = true) }
            ?.removePrefix("\"")
            ?.removeSuffix("\"")
            ?: return RawWifiInfo("", null)
        // A non-positive frequency becomes null, so band checks treat it as unknown.
        val frequencyMhz = connectionInfo.frequency.takeIf { it > 0 }
        return RawWifiInfo(ssid = ssid, frequencyMhz = frequencyMhz)
    }

    private data class RawWifiInfo(
        val ssid: String,
        val frequencyMhz: Int?,
    )
}
