/*
 * Drives Wi-Fi provisioning of one target device over two routes. In the pairing route the SDK
 * scans BLE, the view model keeps the device whose keys or address match the target, and it
 * supplies the SSID and password when the SDK asks. The direct route is selected whenever a
 * non-blank channel id is configured: it starts a channel on a known device model and sends
 * credentials through the net-config service. Callers configure the target, register callbacks
 * with resumeCallbacks, then scan and provision. Each attempt gets an id, a local timeout and a
 * simulated progress ticker. SDK callbacks are ignored unless a pairing is in progress on the
 * matching route and device.
 */
package com.example.a5s.ui.xml

import android.app.Application
import android.content.Context
import android.content.res.Configuration
import android.os.Handler
import android.os.LocaleList
import android.os.Looper
import android.os.SystemClock
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.example.a5s.R
import com.example.a5s.ble.BleScannedDevice
import com.example.a5s.ble.BleScanner
import com.example.a5s.ble.PairDeviceCodec
import com.example.a5s.i18n.localizedText
import com.example.a5s.quec.QuecMqttCrashGuard
import com.example.a5s.quec.QuecProvisioningService
import com.example.a5s.ui.base.LocaleManager
import com.galrenex.app.blesdk.v2.api.QuecBleClientApi
import com.galrenex.app.device.iot.IotChannelController
import com.galrenex.basic.common.entity.QuecDeviceModel
import com.galrenex.basic.common.entity.QuecResult
import com.galrenex.sdk.iot.channel.kit.callback.IotResultCallback
import com.galrenex.sdk.iot.channel.kit.chanel.bean.DeviceStatusBean
import com.galrenex.sdk.iot.channel.kit.constaint.QuecIotDataSendMode
import com.galrenex.sdk.smart.config.api.api.IQuecDeviceNetConfigService
import com.galrenex.sdk.smart.config.api.bean.QuecPairDeviceBean
import com.galrenex.sdk.smart.config.api.bean.QuecPairErrorCode
import com.galrenex.sdk.smart.config.api.callback.QuecPairingListener
import com.galrenex.sdk.smart.config.bean.NetConfigError
import com.galrenex.sdk.smart.config.service.QuecDeviceNetConfigService
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class WifiProvisionViewModel(app: Application) : AndroidViewModel(app) {

    companion object {
        // Local watchdog, set above the 120 s pairing duration given to the SDK.
        private const val WIFI_PAIRING_TIMEOUT_MS = 125_000L
        /**
         * The direct route uses the same watchdog length as the pairing route.
         */
        private const val DIRECT_WIFI_PAIRING_TIMEOUT_MS = 125_000L
    }

    private val scanner = BleScanner(app)
    private val mainHandler = Handler(Looper.getMainLooper())
    /**
     * Shared controller, initialised when the view model is created; it serves both the device
     * status read and the channel start.
     */
    private val channelController = IotChannelController.getInstance().also { it.init() }

    /**
     * Set by the scan callback, or in direct mode by configureTarget; the pairing route refuses to
     * start while it is null.
     */
    private var selectedDevice: BleScannedDevice? = null
    private var directChannelId: String? = null
    private var directDeviceModel: QuecDeviceModel? = null
    /**
     * First choice when matching SDK callbacks to the device being paired; set when pairing starts
     * and cleared on any outcome.
     */
    private var activePairingAddress: String? = null
    /**
     * Guards against adding the same listeners twice; pauseCallbacks and onCleared clear it when
     * they remove the listeners.
     */
    private var isListenerRegistered = false
    /**
     * Set once startChannel succeeds, so the channel is started at most once until configureTarget
     * resets it outside a pairing.
     */
    private var directChannelCallbackBound = false
    private var bleConnectedHint: Boolean? = null
    private var activeAttemptId: String? = null
    /**
     * Zero means no attempt has started, and diag then logs a null elapsed time.
     */
    private var activeAttemptStartedAtMs = 0L

    private var targetProductKey = ""
    private var targetDeviceKey = ""
    private var targetAddress = ""
    private var targetName = ""
    private var currentDeviceWifiSsid = ""
    /**
     * An empty set means the nearby networks are unknown, so canProvisionSsid accepts any SSID.
     */
    private var nearbyWifiSsids: Set<String> = emptySet()
    /**
     * Credentials of the current attempt, handed to the SDK when it asks for them and saved only
     * on success.
     */
    private var pendingSsid = ""
    private var pendingPassword = ""
    /**
     * When blank, localizedStatusContext falls back to LocaleManager's current language.
     */
    private var languageTag = ""
    private var scanTimeoutRunnable: Runnable? = null
    private var pairingTimeoutRunnable: Runnable? = null
    private var progressTickerRunnable: Runnable? = null
    private var phoneWifiScanJob: Job? = null
    /**
     * Starts at -1, so the first progress callback of an attempt is always logged.
     */
    private var lastLoggedProgressBucket = -1

    private val _status = MutableLiveData("")
    val status: LiveData<String> = _status

    private val _scanning = MutableLiveData(false)
    val scanning: LiveData<Boolean> = _scanning

    private val _pairing = MutableLiveData(false)
    val pairing: LiveData<Boolean> = _pairing

    private val _deviceFound = MutableLiveData(false)
    val deviceFound: LiveData<Boolean> = _deviceFound

    private val _suggestedWifi = MutableLiveData(WifiCredential("", ""))
    val suggestedWifi: LiveData<WifiCredential> = _suggestedWifi

    private val _nearbyWifiList = MutableLiveData(NearbyWifiListState())
    val nearbyWifiList: LiveData<NearbyWifiListState> = _nearbyWifiList

    private val _pairSuccess = MutableLiveData(false)
    val pairSuccess: LiveData<Boolean> = _pairSuccess

    /**
     * One-shot failure message; the UI clears it through consumePairFailureMessage after showing
     * it.
     */
    private val _pairFailureMessage = MutableLiveData<String?>(null)
    val pairFailureMessage: LiveData<String?> = _pairFailureMessage

    /**
     * Percent from 0 to 100. updateProvisionProgress only raises it; only the ticker stop with
     * reset brings it back to 0.
     */
    private val _provisionProgress = MutableLiveData(0)
    val provisionProgress: LiveData<Int> = _provisionProgress

    /**
     * Pairing-route callbacks. Every handler returns early in direct mode, so events from the
     * shared SDK cannot disturb a direct attempt.
     */
    private val listener = object : QuecPairingListener {
        override fun onScanDevice(deviceBean: QuecPairDeviceBean) {
            if (isDirectPanelMode()) {
                return
            }
            val bleDevice = deviceBean.bleDevice
            val isTarget = matchesTarget(bleDevice.productKey, bleDevice.deviceKey, bleDevice.mac)
            ProvisionDiagnostics.log("pair.scan_device", activeAttemptId, "targetMatches" to isTarget)
            if (!isTarget) {
                return
            }
            // The first matching device is kept and scanning stops at once, so later matching
            // advertisements are not collected.
            selectedDevice = deviceBean.toScannedDevice()
            activePairingAddress = null
            _deviceFound.postValue(true)
            stopScanInternal(string(R.string.wifi_provision_device_found))
        }

        // Answers only for the device being paired while a pairing is active; logs the credential
        // lengths, not the values.
        override fun onNeedSsid(deviceBean: QuecPairDeviceBean) {
            val accepted = _pairing.value == true &&
                !isDirectPanelMode() &&
                isCurrentPairingDevice(deviceBean)
            diag("pair.need_ssid", "accepted" to accepted)
            if (!accepted) {
                return
            }
            QuecProvisioningService.setSsidInfo(pendingSsid, pendingPassword)
            diag("pair.ssid_supplied", "ssidLen" to pendingSsid.length, "passwordLen" to pendingPassword.length)
        }

        override fun onUpdatePairingStatus(deviceBean: QuecPairDeviceBean, progress: Float) {
            if (_pairing.value != true || isDirectPanelMode() || !isCurrentPairingDevice(deviceBean)) {
                return
            }
            // Example: progress 0.47 gives 47 percent and bucket 4, so a log line is written only
            // when the tens digit changes; a value of 1.3 is clamped to 100.
            val percent = (progress.coerceIn(0f, 1f) * 100).toInt()
            val bucket = percent / 10
            if (bucket != lastLoggedProgressBucket) {
                lastLoggedProgressBucket = bucket
                diag("pair.progress", "percent" to percent)
            }
            // Raises progress only, so a callback behind the local ticker does not move the bar
            // backwards.
            updateProvisionProgress(percent)
            _status.postValue(
                string(
                    R.string.wifi_provision_progress,
                    deviceDisplayName(deviceBean),
                    percent
                )
            )
        }

        override fun onUpdatePairingResult(
            deviceBean: QuecPairDeviceBean,
            result: Boolean,
            errorCode: QuecPairErrorCode
        ) {
            val accepted = _pairing.value == true &&
                !isDirectPanelMode() &&
                isCurrentPairingDevice(deviceBean)
            diag(
                "pair.result_callback",
                "accepted" to accepted,
                "result" to result,
                "errorType" to errorCode.type.name,
                "subCode" to errorCode.subCode
            )
            if (!accepted) {
                return
            }
            // The watchdog is cancelled first, so it cannot also fail an attempt that has already
            // finished.
            cancelPairingTimeout()
            activePairingAddress = null
            updateProvisionProgress(100)
            stopProvisionProgressTicker(false)
            _pairing.postValue(false)
            if (result) {
                WifiCredentialStore.saveSuccessful(getApplication(), pendingSsid, pendingPassword)
                _status.postValue(string(R.string.wifi_provision_success_bound, deviceDisplayName(deviceBean)))
                _pairSuccess.postValue(true)
                diag("pair.complete", "result" to true)
            } else {
                // On failure the later stop resets progress to 0 after 100 was posted, so the bar
                // ends empty.
                val failureMessage = buildPairingFailureMessage(errorCode)
                stopProvisionProgressTicker(true)
                _status.postValue(failureMessage)
                _pairSuccess.postValue(false)
                _pairFailureMessage.postValue(failureMessage)
                diag(
                    "pair.complete",
                    "result" to false,
                    "errorType" to errorCode.type.name,
                    "subCode" to errorCode.subCode
                )
            }
        }
    }

    /**
     * Direct-route callbacks, accepted only in direct mode for a model whose keys equal the target
     * keys.
     */
    private val directNetConfigListener = object : IQuecDeviceNetConfigService.QuecNetConfigListener {
        override fun onNeedSsid(device: QuecDeviceModel, client: QuecBleClientApi) {
            val accepted = _pairing.value == true &&
                isDirectPanelMode() &&
                matchesDirectDevice(device)
            diag(
                "direct.need_ssid",
                "accepted" to accepted,
                "deviceMatches" to matchesDirectDevice(device),
                "clientConnected" to runCatching { client.isConnect() }.getOrNull()
            )
            if (!accepted) {
                return
            }
            QuecDeviceNetConfigService.setSsidInfo(pendingSsid, pendingPassword)
            diag("direct.ssid_supplied", "ssidLen" to pendingSsid.length, "passwordLen" to pendingPassword.length)
        }

        override fun didStartConfigDevice(device: QuecDeviceModel) {
            val accepted = _pairing.value == true && isDirectPanelMode() && matchesDirectDevice(device)
            diag("direct.started_callback", "accepted" to accepted, "deviceMatches" to matchesDirectDevice(device))
            if (!accepted) {
                return
            }
            // Raises progress to 24 only if the ticker, which starts at 16, has not already passed
            // it.
            updateProvisionProgress(24)
            _status.postValue(string(R.string.wifi_provision_direct_sending))
        }

        override fun didUpdateConfigResult(
            device: QuecDeviceModel,
            result: Boolean,
            error: NetConfigError?
        ) {
            val accepted = _pairing.value == true &&
                isDirectPanelMode() &&
                matchesDirectDevice(device)
            diag(
                "direct.result_callback",
                "accepted" to accepted,
                "deviceMatches" to matchesDirectDevice(device),
                "result" to result,
                "errorType" to error?.type?.name,
                "subCode" to error?.subCode
            )
            if (!accepted) {
                return
            }
            cancelPairingTimeout()
            // On failure the current value is passed back, so nothing rises; the ticker stop then
            // resets progress to 0 because !result is true.
            val completionProgress = when {
                result -> 100
                else -> _provisionProgress.value ?: 0
            }
            updateProvisionProgress(completionProgress)
            stopProvisionProgressTicker(!result)
            _pairing.postValue(false)
            if (result) {
                WifiCredentialStore.saveSuccessful(getApplication(), pendingSsid, pendingPassword)
                _status.postValue(string(R.string.wifi_provision_direct_success, currentDeviceName()))
                _pairSuccess.postValue(true)
                diag("direct.complete", "result" to true)
            } else {
                val failureMessage = buildDirectFailureMessage(error)
                _status.postValue(failureMessage)
                _pairFailureMessage.postValue(failureMessage)
                diag(
                    "direct.complete",
                    "result" to false,
                    "errorType" to error?.type?.name,
                    "subCode" to error?.subCode
                )
            }
        }
    }

    /**
     * SDK durations of 120 and 60 are set before any listener is registered; the local watchdogs
     * run a few seconds longer than the Wi-Fi one.
     */
    init {
        ProvisionDiagnostics.initialize(app)
        QuecProvisioningService.init(app)
        QuecProvisioningService.setWiFiPairingDuration(120)
        QuecProvisioningService.setBlePairingDuration(60)
        _suggestedWifi.value = WifiCredentialStore.preferred(app)
    }

    /**
     * Replaces the target on every call. The route is chosen from channelId: a blank or null id
     * gives the pairing route. While a pairing is active, its timeout, ticker and address are
     * kept.
     */
    fun configureTarget(
        productKey: String,
        deviceKey: String,
        address: String,
        deviceName: String,
        pairDevice: QuecPairDeviceBean? = null,
        channelId: String? = null,
        directDeviceModel: QuecDeviceModel? = null,
        bleConnectedHint: Boolean? = null
    ) {
        val preservePairing = _pairing.value == true
        targetProductKey = productKey
        targetDeviceKey = deviceKey
        targetAddress = address
        targetName = deviceName
        // A blank id is stored as null, so isDirectPanelMode reports the pairing route.
        this.directChannelId = channelId?.takeIf { it.isNotBlank() }
        this.directDeviceModel = directDeviceModel
        this.bleConnectedHint = bleConnectedHint
        ProvisionDiagnostics.log(
            "target.configure",
            null,
            "directMode" to isDirectPanelMode(),
            "channelPresent" to (this.directChannelId != null),
            "modelPresent" to (directDeviceModel != null),
            "pairModelPresent" to (pairDevice != null),
            "addressPresent" to address.isNotBlank(),
            "bleConnectedHint" to bleConnectedHint
        )
        directDeviceModel?.let {
            BleAuthDiagnostics.log(
                "wifi.target",
                it,
                "bleConnectedHint=$bleConnectedHint direct=${isDirectPanelMode()}"
            )
        }
        // Outside an active pairing the channel must be bound again and stale timers are stopped.
        if (!preservePairing) {
            directChannelCallbackBound = false
            activePairingAddress = null
            cancelPairingTimeout()
            stopProvisionProgressTicker(true)
        }
        // Direct mode needs no discovery: the device is marked found and its current Wi-Fi is read
        // from the channel.
        if (isDirectPanelMode()) {
            ensureDirectChannelCallbackBound()
            selectedDevice = pairDevice?.toScannedDevice()
            _deviceFound.value = true
            _status.value = string(R.string.wifi_provision_direct_mode_ready)
            refreshConnectedDeviceWifiState()
        } else {
            selectedDevice = null
            _deviceFound.value = false
            _status.value = string(R.string.wifi_provision_connect_target_first)
        }
    }

    fun setStatus(text: String) {
        _status.value = text
    }

    fun setLanguageTag(tag: String) {
        languageTag = tag
    }

    fun consumePairFailureMessage() {
        _pairFailureMessage.value = null
    }

    /**
     * Safe to call repeatedly; listeners are added once, and the channel bind is retried on each
     * call until it succeeds.
     */
    fun resumeCallbacks() {
        val wasRegistered = isListenerRegistered
        if (!isListenerRegistered) {
            QuecProvisioningService.addPairingListener(listener)
            QuecDeviceNetConfigService.addListener(directNetConfigListener)
            isListenerRegistered = true
        }
        ProvisionDiagnostics.log(
            "callbacks.resume",
            activeAttemptId,
            "wasRegistered" to wasRegistered,
            "registered" to isListenerRegistered,
            "pairing" to (_pairing.value == true)
        )
        ensureDirectChannelCallbackBound()
    }

    /**
     * Scans always stop, but during an active pairing the listeners, timeout and ticker stay, so
     * the result can still arrive while the screen is paused.
     */
    fun pauseCallbacks() {
        val preservePairing = _pairing.value == true
        ProvisionDiagnostics.log(
            "callbacks.pause",
            activeAttemptId,
            "pairing" to preservePairing,
            "registered" to isListenerRegistered
        )
        stopScan()
        cancelNearbyWifiListRequest()
        if (!preservePairing) {
            activePairingAddress = null
            cancelPairingTimeout()
            stopProvisionProgressTicker(true)
        }
        if (!preservePairing && isListenerRegistered) {
            QuecProvisioningService.removePairingListener(listener)
            QuecDeviceNetConfigService.removeListener(directNetConfigListener)
            isListenerRegistered = false
        }
    }

    fun refreshSuggestedWifi(): WifiCredential {
        val credential = WifiCredentialStore.preferred(getApplication())
        _suggestedWifi.value = credential
        return credential
    }

    fun refreshCurrentPhoneWifi(): WifiCredential {
        val credential = currentPhoneWifi()
        _suggestedWifi.value = credential
        return credential
    }

    fun currentPhoneWifi(): WifiCredential = WifiCredentialStore.current(getApplication())

    fun cachedWifi(ssid: String): WifiCredential = WifiCredentialStore.saved(getApplication(), ssid)

    fun isBluetoothEnabled(): Boolean = scanner.isBluetoothEnabled()

    fun isDirectPanelMode(): Boolean = !directChannelId.isNullOrBlank()

    fun requiresDiscovery(): Boolean = !isDirectPanelMode() && selectedDevice == null

    fun canScanPhoneNearbyWifi(): Boolean = WifiCredentialStore.canScanNearbyWifi(getApplication())

    /**
     * Example: with nearby {"Home"}, "Home " passes and "Office" fails; with no scan result yet,
     * or a blank input, the answer is true.
     */
    fun canProvisionSsid(ssid: String): Boolean {
        val normalizedSsid = ssid.trim()
        return normalizedSsid.isBlank() || nearbyWifiSsids.isEmpty() || normalizedSsid in nearbyWifiSsids
    }

    /**
     * Reads the SSID the device reports over the direct channel. It does nothing outside direct
     * mode or during a pairing, and it posts results because the callbacks may arrive off the main
     * thread.
     */
    fun refreshConnectedDeviceWifiState() {
        val currentChannelId = directChannelId ?: return
        if (_pairing.value == true) {
            return
        }
        ProvisionDiagnostics.log(
            "direct.status_read_start",
            activeAttemptId,
            "channelPresent" to true,
            "bleConnectedHint" to bleConnectedHint
        )
        channelController.readDeviceStatusWithResult(
            currentChannelId,
            object : IotResultCallback<DeviceStatusBean> {
                override fun onSuccess(t: DeviceStatusBean) {
                    currentDeviceWifiSsid = t.ssid.orEmpty().trim()
                    ProvisionDiagnostics.log(
                        "direct.status_read_result",
                        activeAttemptId,
                        "success" to true,
                        "deviceSsidPresent" to currentDeviceWifiSsid.isNotBlank()
                    )
                    val wifiText = if (currentDeviceWifiSsid.isBlank()) {
                        string(R.string.wifi_provision_device_current_wifi_empty)
                    } else {
                        string(R.string.wifi_provision_device_current_wifi, currentDeviceWifiSsid)
                    }
                    _status.postValue(string(R.string.wifi_provision_ready_direct_send, wifiText))
                }

                override fun onFail(result: QuecResult<Unit>) {
                    ProvisionDiagnostics.log(
                        "direct.status_read_result",
                        activeAttemptId,
                        "success" to false,
                        "resultType" to result.javaClass.simpleName
                    )
                    _status.postValue(string(R.string.wifi_provision_read_device_wifi_failed))
                }
            }
        )
    }

    /**
     * Checks run in order: busy pairing, Wi-Fi off, then missing permission, each showing its own
     * message. Otherwise any earlier scan job is cancelled and a new scan runs on the IO
     * dispatcher, where its sleep cannot block the UI.
     */
    fun refreshNearbyWifiList() {
        val attemptId = activeAttemptId
        ProvisionDiagnostics.log("wifi_scan.request", attemptId, "pairing" to (_pairing.value == true))
        if (_pairing.value == true) {
            val message = string(R.string.wifi_provision_nearby_wifi_failed)
            _nearbyWifiList.value = NearbyWifiListState(false, emptyList(), message)
            _status.value = message
            return
        }
        val application: Application = getApplication()
        if (!WifiCredentialStore.isWifiEnabled(application)) {
            val message = string(R.string.wifi_provision_phone_wifi_unavailable)
            _nearbyWifiList.value = NearbyWifiListState(false, emptyList(), message)
            _status.value = message
            return
        }
        if (!WifiCredentialStore.canScanNearbyWifi(application)) {
            val message = string(R.string.wifi_provision_read_wifi_permission_required)
            _nearbyWifiList.value = NearbyWifiListState(false, emptyList(), message)
            _status.value = message
            return
        }
        phoneWifiScanJob?.cancel()
        _nearbyWifiList.value = NearbyWifiListState(true, emptyList())
        _status.value = string(R.string.wifi_provision_nearby_wifi_loading)
        phoneWifiScanJob = viewModelScope.launch {
            val ssids = withContext(Dispatchers.IO) {
                WifiCredentialStore.scanNearbyProvisionableSsids(application)
            }
            // Drops results of a job cancelled by a newer request or by a pause.
            if (!isActive) {
                return@launch
            }
            nearbyWifiSsids = ssids.toSet()
            ProvisionDiagnostics.log("wifi_scan.result", activeAttemptId, "count" to ssids.size)
            if (ssids.isEmpty()) {
                val message = string(R.string.wifi_provision_nearby_wifi_empty)
                _nearbyWifiList.postValue(NearbyWifiListState(false, emptyList(), message))
                _status.postValue(message)
            } else {
                _nearbyWifiList.postValue(NearbyWifiListState(false, ssids))
                _status.postValue(string(R.string.wifi_provision_nearby_wifi_count, ssids.size))
            }
        }
    }

    /**
     * Resets the list state only when it is still loading, so an earlier completed result stays
     * visible.
     */
    fun cancelNearbyWifiListRequest() {
        phoneWifiScanJob?.cancel()
        phoneWifiScanJob = null
        _nearbyWifiList.value?.let { state ->
            if (state.loading) {
                _nearbyWifiList.value = NearbyWifiListState()
            }
        }
    }

    /**
     * Pairing route only. The SDK scans with no filter and onScanDevice picks the target; after 20
     * seconds without a match, scanning stops with a not-found message.
     */
    fun startScan() {
        if (_scanning.value == true || _pairing.value == true || isDirectPanelMode()) {
            return
        }
        ProvisionDiagnostics.log("ble_scan.start", activeAttemptId, "targetAddressPresent" to targetAddress.isNotBlank())
        selectedDevice = null
        activePairingAddress = null
        _deviceFound.value = false
        _scanning.value = true
        _status.value = string(R.string.wifi_provision_scanning_target)
        // Stopping first clears any scan still running in the SDK before a new one begins.
        QuecProvisioningService.stopScan()
        QuecProvisioningService.scan(null, null)
        val timeout = Runnable {
            if (_scanning.value == true) {
                stopScanInternal(string(R.string.wifi_provision_scan_finished_not_found))
            }
        }
        scanTimeoutRunnable = timeout
        mainHandler.postDelayed(timeout, 20_000L)
    }

    fun stopScan() {
        stopScanInternal(null)
    }

    /**
     * The attempt id is created before validation, so rejections are logged under it too.
     * pendingSsid holds the trimmed SSID, while the password is kept as typed.
     */
    fun startProvision(ssid: String, password: String, phoneWifi: PhoneWifiDiagnosticState) {
        val trimmedSsid = ssid.trim()
        val route = if (isDirectPanelMode()) "direct" else "pair"
        activeAttemptId = ProvisionDiagnostics.newAttemptId(route)
        activeAttemptStartedAtMs = SystemClock.elapsedRealtime()
        lastLoggedProgressBucket = -1
        diag(
            "attempt.start",
            "route" to route,
            "ssidLen" to trimmedSsid.length,
            "passwordLen" to password.length,
            "nearbyKnown" to nearbyWifiSsids.isNotEmpty(),
            "nearbyContains" to if (nearbyWifiSsids.isEmpty()) null else trimmedSsid in nearbyWifiSsids,
            "phoneSsidPresent" to phoneWifi.ssidPresent,
            "phoneSsidMatches" to phoneWifi.ssidMatchesTarget,
            "phoneBand" to phoneWifi.band,
            "phoneFrequencyMhz" to phoneWifi.frequencyMhz,
            "deviceFound" to (_deviceFound.value == true),
            "bleConnectedHint" to bleConnectedHint,
            "callbackBound" to directChannelCallbackBound,
            "directModelPresent" to (directDeviceModel != null)
        )
        if (trimmedSsid.isBlank()) {
            diag("attempt.rejected", "reason" to "blank_ssid")
            _status.value = string(R.string.wifi_provision_enter_wifi_ssid)
            return
        }
        pendingSsid = trimmedSsid
        pendingPassword = password
        if (!SessionStore.isLoggedIn()) {
            diag("attempt.rejected", "reason" to "not_logged_in")
            val message = string(R.string.wifi_provision_login_required_message)
            _status.value = message
            _pairFailureMessage.value = message
            return
        }
        if (isDirectPanelMode()) {
            startDirectProvision(trimmedSsid, password)
            return
        }
        val target = selectedDevice
        if (target == null) {
            diag("attempt.rejected", "reason" to "pair_device_missing")
            _status.value = string(R.string.wifi_provision_no_ble_device)
            return
        }

        // Order matters: pairing is set to true before the timeout is scheduled, because the
        // timeout does nothing once pairing is false.
        stopScanInternal(null)
        QuecProvisioningService.cancelAllDevicePairing()
        _pairSuccess.value = false
        _pairFailureMessage.value = null
        beginProvisionProgress(initialProgress = 12)
        _pairing.value = true
        activePairingAddress = target.address.takeIf { it.isNotBlank() }
        _status.value = string(R.string.wifi_provision_sending_credentials, target.name)
        schedulePairingTimeout(
            message = string(R.string.wifi_provision_timeout_scan),
            timeoutMillis = WIFI_PAIRING_TIMEOUT_MS,
            cancelTarget = true,
            cancelDirectConfig = false
        )
        val started = QuecProvisioningService.startPairingByDevices(
            mutableListOf<QuecPairDeviceBean>().apply { add(target.pairDevice) },
            trimmedSsid,
            password
        )
        diag("pair.start_invoked", "started" to started)
        // When the SDK refuses to start, the attempt fails at once instead of waiting for the
        // watchdog.
        if (!started) {
            failCurrentPairing(string(R.string.wifi_provision_failure_generic), "sdk_start_rejected")
        }
    }

    /**
     * Needs the device model given to configureTarget. An exception from startConfig is caught and
     * counted as a failed start, and it is logged only by class name.
     */
    private fun startDirectProvision(ssid: String, password: String) {
        val model = directDeviceModel
        if (model == null) {
            diag("direct.rejected", "reason" to "model_missing")
            _status.value = string(R.string.wifi_provision_no_direct_channel)
            return
        }
        BleAuthDiagnostics.log(
            "wifi.attempt",
            model,
            "attempt=$activeAttemptId bleConnectedHint=$bleConnectedHint"
        )
        _pairSuccess.value = false
        _pairFailureMessage.value = null
        beginProvisionProgress(initialProgress = 16)
        _pairing.value = true
        _status.value = string(R.string.wifi_provision_direct_sending)
        schedulePairingTimeout(
            message = string(R.string.wifi_provision_timeout_direct),
            timeoutMillis = DIRECT_WIFI_PAIRING_TIMEOUT_MS,
            cancelTarget = false,
            cancelDirectConfig = true
        )
        val result = runCatching {
            QuecDeviceNetConfigService.startConfig(listOf(model), ssid, password)
            true
        }
        val started = result.getOrDefault(false)
        val exception = result.exceptionOrNull()?.javaClass?.simpleName
        diag(
            "direct.start_invoked",
            "started" to started,
            "exception" to exception
        )
        if (!started) {
            failCurrentPairing(
                string(R.string.wifi_provision_failure_direct_default),
                "sdk_start_exception"
            )
        }
    }

    /**
     * Runs only in direct mode with a model and an unbound channel. If startChannel throws, the
     * flag stays false, so the next resumeCallbacks or configureTarget tries again.
     */
    private fun ensureDirectChannelCallbackBound() {
        val model = directDeviceModel ?: return
        if (!isDirectPanelMode() || directChannelCallbackBound) {
            return
        }
        val result = runCatching {
            QuecMqttCrashGuard.onConnectRequested()
            channelController.startChannel(
                getApplication<Application>(),
                model,
                QuecIotDataSendMode.QuecIotDataSendModeAuto
            )
            directChannelCallbackBound = true
        }
        ProvisionDiagnostics.log(
            "direct.channel_bind",
            activeAttemptId,
            "success" to result.isSuccess,
            "exception" to result.exceptionOrNull()?.javaClass?.simpleName,
            "bleConnectedHint" to bleConnectedHint
        )
    }

    /**
     * Simulates progress every 680 ms until pairing ends, capped at 90 so only a real result
     * reaches 100. Example from 12: +6 up to 30, +4 up to 62, +3 up to 83, then +1 up to 90. Any
     * previous ticker is removed first.
     */
    private fun beginProvisionProgress(initialProgress: Int) {
        updateProvisionProgress(initialProgress)
        stopProvisionProgressTicker(resetToZero = false)
        val ticker = object : Runnable {
            override fun run() {
                // Once pairing is false the ticker stops rescheduling itself.
                if (_pairing.value != true) {
                    return
                }
                val currentProgress = _provisionProgress.value ?: initialProgress
                val nextProgress = when {
                    currentProgress < 30 -> currentProgress + 6
                    currentProgress < 60 -> currentProgress + 4
                    currentProgress < 82 -> currentProgress + 3
                    currentProgress < 90 -> currentProgress + 1
                    else -> currentProgress
                }.coerceAtMost(90)
                if (nextProgress != currentProgress) {
                    _provisionProgress.postValue(nextProgress)
                }
                mainHandler.postDelayed(this, 680L)
            }
        }
        progressTickerRunnable = ticker
        mainHandler.postDelayed(ticker, 680L)
    }

    /**
     * Removes the pending tick; with resetToZero it also posts 0.
     */
    private fun stopProvisionProgressTicker(resetToZero: Boolean) {
        progressTickerRunnable?.let(mainHandler::removeCallbacks)
        progressTickerRunnable = null
        if (resetToZero) {
            _provisionProgress.postValue(0)
        }
    }

    /**
     * Replaces any earlier watchdog. When it fires during a pairing, it cancels the SDK work of
     * the chosen route and fails the attempt with the given message.
     */
    private fun schedulePairingTimeout(
        message: String,
        timeoutMillis: Long,
        cancelTarget: Boolean,
        cancelDirectConfig: Boolean
    ) {
        cancelPairingTimeout()
        diag(
            "attempt.timeout_scheduled",
            "timeoutMs" to timeoutMillis,
            "cancelPairing" to cancelTarget,
            "cancelDirect" to cancelDirectConfig
        )
        val timeout = Runnable {
            if (_pairing.value != true) {
                return@Runnable
            }
            diag("attempt.timeout_fired")
            if (cancelTarget) {
                QuecProvisioningService.cancelAllDevicePairing()
            }
            if (cancelDirectConfig) {
                runCatching { QuecDeviceNetConfigService.cancelAll() }
            }
            failCurrentPairing(message, "timeout")
        }
        pairingTimeoutRunnable = timeout
        mainHandler.postDelayed(timeout, timeoutMillis)
    }

    private fun cancelPairingTimeout() {
        pairingTimeoutRunnable?.let(mainHandler::removeCallbacks)
        pairingTimeoutRunnable = null
    }

    /**
     * Uses setValue, so it must run on the main thread; both the timeout runnable and
     * startProvision call it there.
     */
    private fun failCurrentPairing(
        message: String,
        diagnosticReason: String = "local_failure"
    ) {
        diag("attempt.local_failure", "reason" to diagnosticReason)
        cancelPairingTimeout()
        activePairingAddress = null
        stopProvisionProgressTicker(resetToZero = true)
        _pairing.value = false
        _pairSuccess.value = false
        _status.value = message
        _pairFailureMessage.value = message
    }

    /**
     * Example: current 40 and candidate 24 leave 40; a candidate of 150 is clamped to 100 and
     * posted.
     */
    private fun updateProvisionProgress(candidate: Int) {
        val clamped = candidate.coerceIn(0, 100)
        val current = _provisionProgress.value ?: 0
        if (clamped > current) {
            _provisionProgress.postValue(clamped)
        }
    }

    /**
     * Every log line carries the attempt id and the milliseconds since that attempt started, or
     * null before the first attempt.
     */
    private fun diag(stage: String, vararg fields: Pair<String, Any?>) {
        val elapsedMs = if (activeAttemptStartedAtMs <= 0L) {
            null
        } else {
            (SystemClock.elapsedRealtime() - activeAttemptStartedAtMs).coerceAtLeast(0L)
        }
        ProvisionDiagnostics.log(
            stage,
            activeAttemptId,
            "elapsedMs" to elapsedMs,
            *fields
        )
    }

    /**
     * A null message leaves the status text unchanged.
     */
    private fun stopScanInternal(message: String?) {
        scanTimeoutRunnable?.let(mainHandler::removeCallbacks)
        scanTimeoutRunnable = null
        QuecProvisioningService.stopScan()
        _scanning.value = false
        message?.let { _status.value = it }
    }

    /**
     * Keys count only when both target keys are set. Example: target address "AA:BB" matches a
     * scanned "aa:bb" even if the keys differ.
     */
    private fun matchesTarget(productKey: String, deviceKey: String, address: String): Boolean {
        val keyMatches = targetProductKey.isNotBlank() &&
            targetDeviceKey.isNotBlank() &&
            productKey == targetProductKey &&
            deviceKey == targetDeviceKey
        val addressMatches = targetAddress.isNotBlank() && targetAddress.equals(address, ignoreCase = true)
        return keyMatches || addressMatches
    }

    /**
     * Uses the first non-blank of the active address, the selected device address and the target
     * address. When all three are blank, any device is accepted.
     */
    private fun isCurrentPairingDevice(deviceBean: QuecPairDeviceBean): Boolean {
        val expectedAddress = sequenceOf(
            activePairingAddress,
            selectedDevice?.address,
            targetAddress
        )
            .mapNotNull { it?.trim()?.takeIf(String::isNotBlank) }
            .firstOrNull()
            ?: return true
        return expectedAddress.equals(deviceBean.bleDevice.mac, ignoreCase = true)
    }

    /**
     * Prefers the SDK device name, then the BLE name, then the target name, and finally the MAC.
     */
    private fun deviceDisplayName(deviceBean: QuecPairDeviceBean): String {
        return deviceBean.deviceName?.takeIf { it.isNotBlank() }
            ?: deviceBean.bleDevice.name?.takeIf { it.isNotBlank() }
            ?: targetName.ifBlank { deviceBean.bleDevice.mac }
    }

    /**
     * Five types map to fixed stage messages, and other types show their errorMessage text. Any
     * SDK detail is appended after a blank line.
     */
    private fun buildPairingFailureMessage(errorCode: QuecPairErrorCode): String {
        val stageMessage = when (errorCode.type) {
            QuecPairErrorCode.Type.QUEC_PAIRING_WIFI_GET_BINDING_CODE_FAIL ->
                string(R.string.wifi_provision_failure_get_binding_code)
            QuecPairErrorCode.Type.QUEC_PAIRING_WIFI_BINDING_FAIL ->
                string(R.string.wifi_provision_failure_binding)
            QuecPairErrorCode.Type.QUEC_PAIRING_BLE_CONNECTED_FAIL ->
                string(R.string.wifi_provision_failure_ble_connect)
            QuecPairErrorCode.Type.QUEC_PAIRING_BLE_CODE_AUTH_FAIL ->
                string(R.string.wifi_provision_failure_ble_auth)
            QuecPairErrorCode.Type.QUEC_PAIRING_FAIL ->
                string(R.string.wifi_provision_failure_generic)
            else -> string(R.string.wifi_provision_failure_other, errorMessage(errorCode))
        }
        val detail = sdkFailureDetail(errorCode.message, errorCode.subCode)
        return if (detail == null) stageMessage else "$stageMessage\n\n$detail"
    }

    private fun buildDirectFailureMessage(error: NetConfigError?): String {
        return string(directProvisionFailureMessageResId(error?.type))
    }

    /**
     * Uses the same name fallback as deviceDisplayName, except that the default target label
     * replaces the target name and the MAC.
     */
    private fun QuecPairDeviceBean.toScannedDevice(): BleScannedDevice {
        return BleScannedDevice(
            pairDevice = this,
            name = deviceName?.takeIf { it.isNotBlank() }
                ?: bleDevice.name?.takeIf { it.isNotBlank() }
                ?: defaultTargetName(),
            address = bleDevice.mac,
            productKey = bleDevice.productKey,
            deviceKey = bleDevice.deviceKey,
            bind = bleDevice.isBind,
            enableBind = bleDevice.isEnableBind,
            onlyBindBle = isOnlyBindBle(this)
        )
    }

    /**
     * Compares the whole capabilities bitmask to 4, not a single bit; the result fills onlyBindBle
     * of the scanned device.
     */
    private fun isOnlyBindBle(deviceBean: QuecPairDeviceBean): Boolean {
        return deviceBean.bleDevice.capabilitiesBitmask == 4 ||
            (deviceBean.bleDevice.version != "1" && deviceBean.activeBluetooth)
    }

    /**
     * Called only for types that buildPairingFailureMessage does not handle itself, so its entries
     * for those five types are reached only if that mapping changes.
     */
    private fun errorMessage(errorCode: QuecPairErrorCode): String = when (errorCode.type) {
        QuecPairErrorCode.Type.QUEC_PAIRING_WIFI_GET_BINDING_CODE_FAIL ->
            string(R.string.wifi_provision_error_invalid_result)
        QuecPairErrorCode.Type.QUEC_PAIRING_WIFI_BINDING_FAIL ->
            string(R.string.wifi_provision_error_wifi_bind_failed)
        QuecPairErrorCode.Type.QUEC_PAIRING_BLE_CONNECTED_FAIL ->
            string(R.string.wifi_provision_error_ble_connect_failed)
        QuecPairErrorCode.Type.QUEC_PAIRING_BLE_CODE_AUTH_FAIL ->
            string(R.string.wifi_provision_error_ble_auth_failed)
        QuecPairErrorCode.Type.QUEC_PAIRING_FAIL ->
            string(R.string.wifi_provision_error_failed)
        QuecPairErrorCode.Type.QUEC_PAIRING_WAITING ->
            string(R.string.wifi_provision_error_waiting)
        QuecPairErrorCode.Type.QUEC_PAIRING_BLE_CONNECTING ->
            string(R.string.wifi_provision_error_ble_connecting)
        QuecPairErrorCode.Type.QUEC_PAIRING_WIFI_BINDING_SUCCESS ->
            string(R.string.wifi_provision_error_wifi_bind_success)
        QuecPairErrorCode.Type.QUEC_PAIRING_BLE_CODE_AUTH_SUCCESS ->
            string(R.string.wifi_provision_error_ble_auth_success)
        QuecPairErrorCode.Type.QUEC_PAIRING_BLE_BINDING_SUCCESS ->
            string(R.string.wifi_provision_error_ble_bind_success)
        QuecPairErrorCode.Type.QUEC_PAIRING_BLE_BINDING_FAIL ->
            string(R.string.wifi_provision_error_ble_bind_failed)
        else -> string(R.string.wifi_provision_error_failed)
    }

    /**
     * Example: message " timeout " with subCode 3 gives "timeout | subCode=3". A negative subCode
     * is left out, a message equal to the subCode text appears once, and when both are absent the
     * result is null.
     */
    private fun sdkFailureDetail(rawMessage: String?, subCode: Int): String? {
        val detailParts = buildList {
            rawMessage?.trim()?.takeIf { it.isNotBlank() }?.let(::add)
            if (subCode >= 0) {
                add("subCode=$subCode")
            }
        }.distinct()
        return detailParts.takeIf { it.isNotEmpty() }?.joinToString(" | ")
    }

    /**
     * Any exception from the localized context falls back to localizedText, so status text is
     * still produced.
     */
    private fun string(resId: Int, vararg args: Any): String {
        return runCatching {
            localizedStatusContext().getString(resId, *args)
        }.getOrElse {
            localizedText(resId, *args)
        }
    }

    /**
     * Builds a new configuration context on each call. A tag that parses to an empty language
     * falls back to LocaleManager's current locale.
     */
    private fun localizedStatusContext(): Context {
        val application = getApplication<Application>()
        val tag = languageTag.ifBlank { LocaleManager.currentLanguageTag(application) }
        val locale = Locale.forLanguageTag(tag).takeIf { it.language.isNotBlank() }
            ?: LocaleManager.currentLocale(application)
        val config = Configuration(application.resources.configuration)
        config.setLocale(locale)
        config.setLocales(LocaleList(locale))
        return application.createConfigurationContext(config)
    }

    private fun defaultTargetName(): String = string(R.string.activity_wifi_provision_text_03)

    private fun currentDeviceName(): String {
        return targetName.ifBlank { string(R.string.wifi_provision_current_device_name) }
    }

    /**
     * Keys missing under productKey or deviceKey fall back to pk and dk; both must equal the
     * target keys exactly.
     */
    private fun matchesDirectDevice(device: QuecDeviceModel): Boolean {
        val productKey = device.productKey ?: device.pk
        val deviceKey = device.deviceKey ?: device.dk
        return productKey == targetProductKey && deviceKey == targetDeviceKey
    }

    /**
     * Serialises the pair bean of the selected device; it passes null when no device is selected.
     */
    fun selectedPairDeviceJson(): String? = PairDeviceCodec.encode(selectedDevice?.pairDevice)

    /**
     * pauseCallbacks keeps the listeners during a pairing, so they are removed here explicitly,
     * and every SDK pairing is cancelled before the view model goes away.
     */
    override fun onCleared() {
        ProvisionDiagnostics.log(
            "viewmodel.cleared",
            activeAttemptId,
            "pairing" to (_pairing.value == true),
            "registered" to isListenerRegistered
        )
        pauseCallbacks()
        cancelPairingTimeout()
        stopProvisionProgressTicker(false)
        activePairingAddress = null
        if (isListenerRegistered) {
            QuecProvisioningService.removePairingListener(listener)
            QuecDeviceNetConfigService.removeListener(directNetConfigListener)
            isListenerRegistered = false
        }
        QuecProvisioningService.cancelAllDevicePairing()
        super.onCleared()
    }
}

fun directProvisionFailureMessageResId(errorType: NetConfigError.ErrorCode?): Int {
    return R.string.wifi_provision_failure_direct_default
}
