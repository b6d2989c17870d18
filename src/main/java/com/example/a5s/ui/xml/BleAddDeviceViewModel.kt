/*
 * Drives a screen that finds nearby BLE devices through QuecProvisioningService and pairs one at a
 * time, exposing everything as LiveData. Scan results arrive through pairingListener, are
 * de-duplicated by scanIdentityKey into deviceMap and republished as a list. startScan and
 * pairAndConnect arm main-thread Handler timeouts that stopScan, failCurrentPairing and the result
 * callback cancel. The screen must call resumeCallbacks before scanning so the listener is
 * attached, and pauseCallbacks when hidden. A pairing is tracked by activePairingKey, so callbacks
 * for any other device are ignored.
 */
package com.example.a5s.ui.xml

import android.app.Application
import android.content.Context
import android.content.res.Configuration
import android.os.Handler
import android.os.LocaleList
import android.os.Looper
import android.util.Log
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.example.a5s.R
import com.example.a5s.ble.BleScannedDevice
import com.example.a5s.ble.BleScanner
import com.example.a5s.i18n.localizedText
import com.example.a5s.quec.QuecProvisioningService
import com.example.a5s.ui.base.LocaleManager
import com.galrenex.sdk.smart.config.api.bean.QuecPairDeviceBean
import com.galrenex.sdk.smart.config.api.bean.QuecPairErrorCode
import com.galrenex.sdk.smart.config.api.callback.QuecPairingListener
import java.util.Locale

class BleAddDeviceViewModel(app: Application) : AndroidViewModel(app) {
    private val scanner = BleScanner(app)
    private val mainHandler = Handler(Looper.getMainLooper())
    /**
     * Insertion order is kept, so the published list shows devices in the order they were first
     * seen.
     */
    private val deviceMap = LinkedHashMap<String, BleScannedDevice>()
    private var languageTag: String = ""

    private val _devices = MutableLiveData<List<BleScannedDevice>>(emptyList())
    val devices: LiveData<List<BleScannedDevice>> = _devices

    private val _status = MutableLiveData("")
    val status: LiveData<String> = _status

    private val _scanning = MutableLiveData(false)
    val scanning: LiveData<Boolean> = _scanning

    private val _pairing = MutableLiveData(false)
    val pairing: LiveData<Boolean> = _pairing

    /**
     * Null means no pairing is running; otherwise a whole percentage from 0 to 100.
     */
    private val _pairingProgress = MutableLiveData<Int?>(null)
    val pairingProgress: LiveData<Int?> = _pairingProgress

    private val _pairSuccess = MutableLiveData<BleScannedDevice?>(null)
    val pairSuccess: LiveData<BleScannedDevice?> = _pairSuccess

    private val _showScanTimeoutPrompt = MutableLiveData(false)
    val showScanTimeoutPrompt: LiveData<Boolean> = _showScanTimeoutPrompt

    /**
     * Identity key of the device being paired, or null when idle; every pairing callback and the
     * pairing timeout compare against it.
     */
    private var activePairingKey: String? = null
    /**
     * Makes the empty-scan prompt appear at most once until startScan is called with resetResults.
     */
    private var hasShownEmptyPrompt = false
    private var scanPromptRunnable: Runnable? = null
    private var scanStopRunnable: Runnable? = null
    private var pairingTimeoutRunnable: Runnable? = null
    /**
     * Guards against adding pairingListener twice and keeps it attached across pauses while a
     * pairing runs.
     */
    private var isListenerRegistered = false

    // 配网成功后置 true：pause 时不再调用 stopScan，cleared 时不再取消配网
    @Volatile private var pairingJustSucceeded = false

    /**
     * SDK callbacks update LiveData with postValue rather than setValue.
     */
    private val pairingListener = object : QuecPairingListener {
        override fun onScanDevice(deviceBean: QuecPairDeviceBean) {
            val scannedDevice = deviceBean.toScannedDevice()
            val key = scanIdentityKey(scannedDevice)
            // The first bean seen for a key wins; later reports for the same key are dropped
            // without refreshing the list.
            if (deviceMap.containsKey(key)) return
            deviceMap[key] = scannedDevice
            _devices.postValue(scannedDevices())
            _status.postValue(text(R.string.ble_add_device_found_status, deviceMap.size))
        }

        override fun onUpdatePairingStatus(deviceBean: QuecPairDeviceBean, progress: Float) {
            if (!isCurrentPairingDevice(deviceBean)) return
            // Out-of-range input is clamped and the fraction truncated: 0.456 becomes 45, 1.3
            // becomes 100 and -0.2 becomes 0.
            val progressText = (progress.coerceIn(0f, 1f) * 100).toInt()
            _pairingProgress.postValue(progressText)
            _status.postValue(text(R.string.ble_add_device_pairing_progress, deviceBean.deviceDisplayName(), progressText))
        }

        override fun onUpdatePairingResult(
            deviceBean: QuecPairDeviceBean,
            result: Boolean,
            errorCode: QuecPairErrorCode
        ) {
            if (!isCurrentPairingDevice(deviceBean)) return
            logPairingResult(deviceBean, result, errorCode)
            // The timeout must be removed first, or it could later report a failure for a pairing
            // that already finished.
            cancelPairingTimeout()
            val key = scanIdentityKey(deviceBean.toScannedDevice())
            activePairingKey = null
            _pairing.postValue(false)
            _pairingProgress.postValue(null)
            if (result) {
                val scanned = deviceMap[key]
                // Marks the entry bound and no longer bindable, falling back to the bean when the
                // device was never in deviceMap.
                val successDevice = (scanned ?: deviceBean.toScannedDevice()).copy(
                    bind = true,
                    enableBind = false
                )
                deviceMap[key] = successDevice
                _devices.postValue(scannedDevices())
                _status.postValue(text(R.string.ble_add_device_add_success, deviceBean.deviceDisplayName()))
                // Set before pairSuccess is posted so that a pause or clear triggered by the
                // success does not cancel the finished pairing.
                pairingJustSucceeded = true
                _pairSuccess.postValue(successDevice)
            } else {
                _status.postValue(text(R.string.ble_add_device_connect_failed, errorMessage(errorCode)))
            }
        }

        override fun onNeedSsid(deviceBean: QuecPairDeviceBean) {
            if (!isCurrentPairingDevice(deviceBean)) return
            _status.postValue(text(R.string.ble_add_device_requires_wifi_provision))
        }
    }

    init {
        QuecProvisioningService.init(app)
    }

    fun setStatus(text: String) {
        _status.value = text
    }

    fun setLanguageTag(tag: String) {
        languageTag = tag
    }

    fun isBluetoothEnabled(): Boolean = scanner.isBluetoothEnabled()

    /**
     * Ignored while pairing, and also while scanning unless resetResults is true, in which case
     * the running scan is restarted.
     */
    fun startScan(resetResults: Boolean = false) {
        if (_pairing.value == true || (_scanning.value == true && !resetResults)) return
        // Earlier timers are dropped and SDK scanning and pairing halted so only one scan session
        // and its timers are live.
        clearScanScheduling()
        QuecProvisioningService.stopScan()
        QuecProvisioningService.cancelAllDevicePairing()
        if (resetResults) {
            deviceMap.clear()
            _devices.value = emptyList()
            hasShownEmptyPrompt = false
        }
        // Entering a scan discards any pairing state, so late callbacks for an earlier device are
        // ignored.
        activePairingKey = null
        _pairSuccess.value = null
        _pairingProgress.value = null
        _scanning.value = true
        // With 3 devices kept from a previous scan, the status shows the continue text with the
        // count 3 instead of the searching text.
        _status.value = if (deviceMap.isEmpty()) {
            text(R.string.activity_ble_add_device_text_01_searching_nearby_devices)
        } else {
            text(R.string.ble_add_device_scan_continue, deviceMap.size)
        }
        scheduleScanTimeoutPrompt()
        QuecProvisioningService.scan(null, null)
        // After SCAN_TIMEOUT_MS the scan is stopped; if nothing was found it raises the empty
        // prompt itself, once, before stopping.
        scanStopRunnable = Runnable {
            if (_scanning.value == true) {
                if (deviceMap.isEmpty() && !hasShownEmptyPrompt) {
                    hasShownEmptyPrompt = true
                    _showScanTimeoutPrompt.value = true
                }
                stopScan(text(R.string.activity_ble_add_device_text_02_start_search))
            }
        }.also {
            mainHandler.postDelayed(it, SCAN_TIMEOUT_MS)
        }
    }

    /**
     * A null message leaves the current status text unchanged.
     */
    fun stopScan(message: String? = null) {
        clearScanScheduling()
        QuecProvisioningService.stopScan()
        _scanning.value = false
        if (message != null) _status.value = message
    }

    /**
     * Returns true only when the SDK accepted the pairing request; false when already pairing,
     * when the device is not BLE-activated or when the start call fails.
     */
    fun pairAndConnect(device: BleScannedDevice): Boolean {
        if (_pairing.value == true) return false
        // Scanning is stopped before the activeBluetooth check, so a rejected device still ends
        // the scan.
        stopScan()
        if (!device.pairDevice.activeBluetooth) {
            _status.value = text(R.string.ble_add_device_requires_wifi_provision)
            return false
        }
        QuecProvisioningService.cancelAllDevicePairing()

        // The key is set before the SDK call so callbacks arriving during startPairingByDevices
        // already match.
        activePairingKey = scanIdentityKey(device)
        _pairing.value = true
        _pairingProgress.value = 0
        _status.value = text(R.string.ble_add_device_pairing_progress, device.name.ifBlank { device.address }, 0)
        // The timeout captures this key, so it only fails the attempt it was scheduled for.
        schedulePairingTimeout(activePairingKey.orEmpty())
        val started = QuecProvisioningService.startPairingByDevices(mutableListOf(device.pairDevice), null, null)
        if (!started) {
            failCurrentPairing(text(R.string.ble_add_device_error_pair_failed))
            return false
        }
        return true
    }

    fun clearPairSuccess() {
        _pairSuccess.value = null
    }

    fun markScanTimeoutPromptHandled() {
        _showScanTimeoutPrompt.value = false
    }

    /**
     * Safe to call repeatedly; the listener is added only once.
     */
    fun resumeCallbacks() {
        if (isListenerRegistered) return
        QuecProvisioningService.addPairingListener(pairingListener)
        isListenerRegistered = true
    }

    /**
     * Stops the scan unless a pairing just succeeded, in which case only the timers and the
     * scanning flag are reset.
     */
    fun pauseCallbacks() {
        val stillPairing = _pairing.value == true
        if (pairingJustSucceeded) {
            clearScanScheduling()
            _scanning.value = false
        } else {
            stopScan()
        }
        // An ongoing pairing keeps its key, progress and timeout, and the early return below keeps
        // the listener attached so its result still arrives.
        if (!stillPairing) {
            cancelPairingTimeout()
            activePairingKey = null
            _pairingProgress.value = null
        }
        if (stillPairing || !isListenerRegistered) return
        QuecProvisioningService.removePairingListener(pairingListener)
        isListenerRegistered = false
    }

    override fun onCleared() {
        // pauseCallbacks may leave the listener attached while pairing, so it is removed
        // explicitly afterwards.
        pauseCallbacks()
        cancelPairingTimeout()
        activePairingKey = null
        if (isListenerRegistered) {
            QuecProvisioningService.removePairingListener(pairingListener)
            isListenerRegistered = false
        }
        // 配网成功后跳过 cancelAllDevicePairing
        if (!pairingJustSucceeded) {
            QuecProvisioningService.cancelAllDevicePairing()
        }
        super.onCleared()
    }

    /**
     * The prompt only appears if the scan is still running, nothing has been found and the prompt
     * has not been shown yet.
     */
    private fun scheduleScanTimeoutPrompt() {
        scanPromptRunnable = Runnable {
            if (_scanning.value == true && deviceMap.isEmpty() && !hasShownEmptyPrompt) {
                hasShownEmptyPrompt = true
                _showScanTimeoutPrompt.postValue(true)
            }
        }.also {
            mainHandler.postDelayed(it, EMPTY_PROMPT_DELAY_MS)
        }
    }

    /**
     * Removes both pending scan timers from the Handler and forgets them, so neither can fire
     * after a stop or restart.
     */
    private fun clearScanScheduling() {
        scanPromptRunnable?.let { mainHandler.removeCallbacks(it) }
        scanPromptRunnable = null
        scanStopRunnable?.let { mainHandler.removeCallbacks(it) }
        scanStopRunnable = null
    }

    private fun schedulePairingTimeout(pairingKey: String) {
        cancelPairingTimeout()
        pairingTimeoutRunnable = Runnable {
            // The key check stops a stale timeout from failing a different device that started
            // pairing later.
            if (_pairing.value == true && activePairingKey == pairingKey) {
                QuecProvisioningService.cancelAllDevicePairing()
                failCurrentPairing(text(R.string.ble_add_device_error_pair_failed))
            }
        }.also {
            mainHandler.postDelayed(it, PAIRING_TIMEOUT_MS)
        }
    }

    private fun cancelPairingTimeout() {
        pairingTimeoutRunnable?.let { mainHandler.removeCallbacks(it) }
        pairingTimeoutRunnable = null
    }

    /**
     * Resets all pairing state shared with the result callback and reports the reason inside the
     * connect-failed text.
     */
    private fun failCurrentPairing(reason: String) {
        cancelPairingTimeout()
        activePairingKey = null
        _pairing.value = false
        _pairingProgress.value = null
        _status.value = text(R.string.ble_add_device_connect_failed, reason)
    }

    private fun scannedDevices(): List<BleScannedDevice> = deviceMap.values.toList()

    /**
     * Returns false when nothing is being paired, so callbacks for unrelated devices have no
     * effect.
     */
    private fun isCurrentPairingDevice(deviceBean: QuecPairDeviceBean): Boolean {
        val current = activePairingKey ?: return false
        return current == scanIdentityKey(deviceBean.toScannedDevice())
    }

    /**
     * Prefers the bean's device name, then the BLE advertised name, then the MAC address.
     */
    private fun QuecPairDeviceBean.deviceDisplayName(): String {
        return deviceName.takeUnless { it.isNullOrBlank() }
            ?: bleDevice.name?.takeUnless { it.isNullOrBlank() }
            ?: bleDevice.mac
    }

    private fun QuecPairDeviceBean.toScannedDevice(): BleScannedDevice {
        // Label fallback order is device name, product name, BLE name, MAC, then the localized
        // unknown-device text.
        val label = deviceName.takeUnless { it.isNullOrBlank() }
            ?: productName.takeUnless { it.isNullOrBlank() }
            ?: bleDevice.name.takeUnless { it.isNullOrBlank() }
            ?: bleDevice.mac.takeUnless { it.isNullOrBlank() }
            ?: text(R.string.ble_add_device_unknown_device)
        return BleScannedDevice(
            name = label,
            address = bleDevice.mac,
            productKey = bleDevice.productKey,
            deviceKey = bleDevice.deviceKey,
            productName = productName.takeUnless { it.isNullOrBlank() },
            bind = bleDevice.isBind,
            enableBind = bleDevice.isEnableBind,
            activeBluetooth = activeBluetooth,
            pairDevice = this
        )
    }

    /**
     * With productKey "ab" and deviceKey "cd" the key is "AB_CD"; if either is blank the
     * uppercased MAC is used, and Locale.ROOT keeps the result independent of the device language.
     */
    private fun scanIdentityKey(device: BleScannedDevice): String {
        if (!device.productKey.isNullOrBlank() && !device.deviceKey.isNullOrBlank()) {
            return "${device.productKey}_${device.deviceKey}".uppercase(Locale.ROOT)
        }
        return device.address.uppercase(Locale.ROOT)
    }

    /**
     * Maps each SDK error type to a localized message; types not listed fall back to the generic
     * pairing-failed text.
     */
    private fun errorMessage(errorCode: QuecPairErrorCode): String {
        return when (errorCode.type) {
            QuecPairErrorCode.Type.QUEC_PAIRING_WAITING ->
                text(R.string.ble_add_device_error_waiting)
            QuecPairErrorCode.Type.QUEC_PAIRING_BLE_CONNECTING ->
                text(R.string.ble_add_device_error_ble_connecting)
            QuecPairErrorCode.Type.QUEC_PAIRING_BLE_CONNECTED_FAIL ->
                text(R.string.ble_add_device_error_ble_connect_failed)
            QuecPairErrorCode.Type.QUEC_PAIRING_WIFI_GET_BINDING_CODE_FAIL ->
                text(R.string.ble_add_device_error_get_binding_info_failed)
            QuecPairErrorCode.Type.QUEC_PAIRING_WIFI_BINDING_SUCCESS ->
                text(R.string.ble_add_device_error_wifi_bind_success)
            QuecPairErrorCode.Type.QUEC_PAIRING_WIFI_BINDING_FAIL ->
                text(R.string.ble_add_device_error_wifi_bind_failed)
            QuecPairErrorCode.Type.QUEC_PAIRING_BLE_CODE_AUTH_FAIL ->
                text(R.string.ble_add_device_error_ble_auth_failed)
            QuecPairErrorCode.Type.QUEC_PAIRING_BLE_CODE_AUTH_SUCCESS ->
                text(R.string.ble_add_device_error_ble_auth_success)
            QuecPairErrorCode.Type.QUEC_PAIRING_BLE_BINDING_SUCCESS ->
                text(R.string.ble_add_device_error_ble_bind_success)
            QuecPairErrorCode.Type.QUEC_PAIRING_BLE_BINDING_FAIL ->
                text(R.string.ble_add_device_error_ble_bind_failed)
            QuecPairErrorCode.Type.QUEC_PAIRING_FAIL ->
                text(R.string.ble_add_device_error_pair_failed)
            else -> text(R.string.ble_add_device_error_pair_failed)
        }
    }

    /**
     * Successful results are logged at debug level and failures at warning level, with product
     * key, device key and MAC.
     */
    private fun logPairingResult(deviceBean: QuecPairDeviceBean, result: Boolean, errorCode: QuecPairErrorCode) {
        val bleDevice = deviceBean.bleDevice
        val message =
            "startPairingWithDevices result=$result errorType=${errorCode.type} " +
                "pk=${bleDevice.productKey} dk=${bleDevice.deviceKey} mac=${bleDevice.mac}"
        if (result) {
            Log.d(TAG, message)
        } else {
            Log.w(TAG, message)
        }
    }

    /**
     * Any exception while building the localized context or formatting falls back to localizedText
     * with the same arguments.
     */
    private fun text(resId: Int, vararg formatArgs: Any): String {
        return runCatching { localizedStatusContext().getString(resId, *formatArgs) }
            .getOrElse { localizedText(resId, *formatArgs) }
    }

    /**
     * Uses languageTag when set, otherwise the LocaleManager tag; a tag that yields no language
     * falls back to LocaleManager.currentLocale.
     */
    private fun localizedStatusContext(): Context {
        val app = getApplication<Application>()
        val tag = languageTag.ifBlank { LocaleManager.currentLanguageTag(app) }
        val locale = Locale.forLanguageTag(tag).takeIf { it.language.isNotBlank() }
            ?: LocaleManager.currentLocale(app)
        // A copy of the app configuration is changed, so the application's own resources keep
        // their locale.
        val localizedConfig = Configuration(app.resources.configuration).apply {
            setLocale(locale)
            setLocales(LocaleList(locale))
        }
        return app.createConfigurationContext(localizedConfig)
    }

    companion object {
        private const val TAG = "BleAddDeviceViewModel"
        /**
         * The scan stops after 20 seconds.
         */
        private const val SCAN_TIMEOUT_MS = 20000L
        /**
         * A pairing with no result after 65 seconds is cancelled and reported as failed.
         */
        private const val PAIRING_TIMEOUT_MS = 65000L
        /**
         * Delay before the empty-scan prompt timer fires.
         */
        private const val EMPTY_PROMPT_DELAY_MS = 30000L
    }
}
