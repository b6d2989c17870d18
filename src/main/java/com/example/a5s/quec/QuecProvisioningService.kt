/*
 * Wraps the pairing SDK's device pairing service in a singleton that forwards a call only once the
 * layers beneath it report ready. Each public method first runs a readiness check.
 * ensurePairingServiceReady needs the context stored by init, brings up BLE through
 * QuecBleBootstrap, then passes QuecDevicePairingService.init to a BleInitializationGate.
 * ensureQuecSdkReady adds QuecSdkInitializer's provisioning bootstrap on top and remembers when it
 * succeeds. Without a prior init, every other call logs a warning and returns without effect.
 */
package com.example.a5s.quec

import android.content.Context
import android.util.Log

import com.galrenex.basic.common.utils.QuecFamilyUtil
import com.galrenex.sdk.smart.config.api.bean.QuecPairDeviceBean
import com.galrenex.sdk.smart.config.api.callback.QuecPairingListener
import com.galrenex.sdk.smart.config.manager.QuecDevicePairingService
import com.galrenex.sdk.smart.config.utils.QuecPairDeviceUtils

object QuecProvisioningService {

    private const val TAG = "QuecProvisioningService"

    /**
     * Written by init and read by each readiness check outside any lock, so it is marked volatile.
     */
    @Volatile
    private var appContext: Context? = null

    /**
     * Changed only inside the synchronized ensureQuecSdkReady; once it is true, the bootstrap is
     * not run again.
     */
    @Volatile
    private var quecSdkReady = false

    /**
     * Receives the pairing service init step from every readiness check.
     */
    private val pairingInitializationGate = BleInitializationGate()

    fun init(context: Context) {
        // Keeps the application context so the singleton does not hold on to an Activity.
        appContext = context.applicationContext
        // A failure here is only logged; later calls run the same checks again.
        ensureQuecSdkReady("init")
    }

    fun scan(name: String?, mac: String?) {
        // The family id is read only for the log line and does not affect the scan.
        val fid = currentFamilyId()
        Log.d(TAG, "scan fid=${fid ?: "<empty>"} name=${name.orEmpty()} mac=${mac.orEmpty()}")
        if (!ensureQuecSdkReady("scan")) {
            return
        }
        QuecDevicePairingService.scan(name, mac)
    }

    fun stopScan() {
        if (!ensureQuecSdkReady("stopScan")) {
            return
        }
        QuecDevicePairingService.stopScan()
    }

    fun startPairingByDevices(devices: List<QuecPairDeviceBean>?, ssid: String?, pw: String?): Boolean {
        val fid = currentFamilyId()
        // The summary is built before the readiness check, so skipped requests still log what was
        // asked. runCatching keeps a failing URL or MCC lookup from breaking the log.
        val deviceSummary = devices?.joinToString(prefix = "[", postfix = "]") { device ->
            val bleDevice = device.bleDevice
            val mqttUrl = runCatching { QuecPairDeviceUtils.getMqttUrl(bleDevice.endpointType) }.getOrNull()
            val mcc = runCatching { QuecPairDeviceUtils.getMcc() }.getOrNull()
            "{name=${device.deviceName.orEmpty()}," +
                "pk=${bleDevice.productKey}," +
                "dk=${bleDevice.deviceKey}," +
                "mac=${bleDevice.mac}," +
                "channel=${bleDevice.channelId}," +
                "endpoint=${bleDevice.endpointType}," +
                "mqttUrl=${mqttUrl.orEmpty()}," +
                "mcc=${mcc.orEmpty()}" +
                "}"
        } ?: "[]"
        Log.d(
            TAG,
            "startPairingByDevices fid=${fid ?: "<empty>"} " +
                "ssid=${ssid.orEmpty()} pw=${maskPassword(pw)} devices=$deviceSummary"
        )
        if (!ensureQuecSdkReady("startPairingByDevices")) {
            return false
        }
        // Drops devices with a blank productKey or deviceKey. For example, three devices where one
        // has a blank deviceKey leave two to pair.
        val pairingDevices = devices.orEmpty().filter(::hasPairingIdentity).toMutableList()
        if (pairingDevices.isEmpty()) {
            Log.w(TAG, "skip startPairingByDevices: no valid pairing device")
            return false
        }
        // SDK exceptions become false. True only means the request was handed to the SDK, not that
        // pairing finished.
        return runCatching {
            QuecDevicePairingService.startPairingWithDevices(pairingDevices, ssid, pw)
            true
        }.getOrElse { error ->
            Log.w(TAG, "startPairingByDevices failed", error)
            false
        }
    }

    fun setSsidInfo(ssid: String, password: String) {
        if (!ensureQuecSdkReady("setSsidInfo")) {
            return
        }
        QuecDevicePairingService.setSsidInfo(ssid, password)
    }

    fun cancelAllDevicePairing() {
        if (!ensureQuecSdkReady("cancelAllDevicePairing")) {
            return
        }
        QuecDevicePairingService.cancelAllDevicePairing()
    }

    /**
     * This and the listener and duration calls use the lighter check, which skips the provisioning
     * bootstrap.
     */
    fun onBleClose() {
        if (!ensurePairingServiceReady("onBleClose")) {
            return
        }
        QuecDevicePairingService.onBleClose()
    }

    fun setWiFiPairingDuration(duration: Int): Boolean {
        if (!ensurePairingServiceReady("setWiFiPairingDuration")) {
            return false
        }
        return QuecDevicePairingService.setWiFiPairingDuration(duration)
    }

    fun setBlePairingDuration(duration: Int): Boolean {
        if (!ensurePairingServiceReady("setBlePairingDuration")) {
            return false
        }
        return QuecDevicePairingService.setBlePairingDuration(duration)
    }

    fun addPairingListener(listener: QuecPairingListener) {
        if (!ensurePairingServiceReady("addPairingListener")) {
            return
        }
        QuecDevicePairingService.addPairingListener(listener)
    }

    fun removePairingListener(listener: QuecPairingListener) {
        if (!ensurePairingServiceReady("removePairingListener")) {
            return
        }
        QuecDevicePairingService.removePairingListener(listener)
    }

    /**
     * Synchronized so concurrent callers cannot run the bootstrap at the same time. The order is
     * context, then pairing service, then provisioning bootstrap.
     */
    @Synchronized
    private fun ensureQuecSdkReady(action: String): Boolean {
        val context = appContext
        if (context == null) {
            Log.w(TAG, "skip $action: provisioning service is not initialized")
            return false
        }

        if (!ensurePairingServiceReady(action)) {
            return false
        }

        if (quecSdkReady) {
            return true
        }

        // A false result leaves the flag unset, so the next call retries the bootstrap.
        quecSdkReady = QuecSdkInitializer.primeProvisioningBootstrap(context)
        if (!quecSdkReady) {
            Log.w(TAG, "skip $action: Quec SDK is not ready")
        }
        return quecSdkReady
    }

    private fun ensurePairingServiceReady(action: String): Boolean {
        val context = appContext
        if (context == null) {
            Log.w(TAG, "skip $action: provisioning service is not initialized")
            return false
        }
        if (!ensureBleSdkReady(action)) {
            return false
        }

        // onFailure only logs; isSuccess turns the gate's Result into the Boolean that callers
        // check.
        return pairingInitializationGate.ensureInitialized {
            QuecDevicePairingService.init(context)
        }.onFailure { error ->
            Log.e(TAG, "skip $action: Galrenex pairing service initialization failed", error)
        }.isSuccess
    }

    private fun ensureBleSdkReady(action: String): Boolean {
        val context = appContext
        if (context == null) {
            Log.w(TAG, "skip $action: provisioning service is not initialized")
            return false
        }
        return QuecBleBootstrap.ensureInitialized(context).onFailure { error ->
            Log.e(TAG, "skip $action: Galrenex BLE SDK initialization failed", error)
        }.isSuccess
    }

    /**
     * A throwing or blank lookup yields null, which callers log as <empty>. For example, " f1 "
     * becomes "f1".
     */
    private fun currentFamilyId(): String? {
        return runCatching { QuecFamilyUtil.getFamilyId() }
            .getOrNull()
            ?.trim()
            ?.takeIf { it.isNotBlank() }
    }

    private fun hasPairingIdentity(device: QuecPairDeviceBean): Boolean {
        val bleDevice = device.bleDevice
        return bleDevice.productKey.isNotBlank() && bleDevice.deviceKey.isNotBlank()
    }

    // Logs only the length (at most 8 stars) instead of the password itself.
    private fun maskPassword(password: String?): String {
        val safePassword = password.orEmpty()
        if (safePassword.isEmpty()) return "<empty>"
        // For example, "secret123" has 9 characters and logs as "********(len=9)".
        return "*".repeat(minOf(safePassword.length, 8)) + "(len=${safePassword.length})"
    }
}
