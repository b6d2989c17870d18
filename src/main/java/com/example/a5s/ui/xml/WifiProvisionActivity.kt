/*
 * Runs the screen that sends home Wi-Fi credentials to a Bluetooth LE device. onCreate reads the
 * target device from the intent extras and hands it to WifiProvisionViewModel. The view model's
 * LiveData then drives the buttons, the status text and a full-screen animated loading view that
 * is shown while pairing runs. User actions go through permission and Bluetooth-enable launchers:
 * the pending request is stored in fields and resumed in the launcher callbacks. A successful
 * pairing saves the device to LocalBleDeviceStore and returns its product and device keys as the
 * activity result.
 */
package com.example.a5s.ui.xml

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.app.Activity
import android.app.Dialog
import android.bluetooth.BluetoothAdapter
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.InputType
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator
import android.view.animation.LinearInterpolator
import android.widget.LinearLayout
import android.widget.TextView
import androidx.activity.result.contract.ActivityResultContracts
import androidx.activity.viewModels
import androidx.core.view.isVisible
import com.example.a5s.R
import com.example.a5s.ble.BlePermission
import com.example.a5s.ble.PairDeviceCodec
import com.example.a5s.databinding.ActivityWifiProvisionBinding
import com.example.a5s.quec.QuecSdkInitializer
import com.example.a5s.ui.base.BaseActivity
import com.example.a5s.ui.base.LocaleManager
import com.example.a5s.ui.base.applyBackwardSlideTransition
import com.google.gson.Gson
import com.galrenex.basic.common.entity.QuecDeviceModel

class WifiProvisionActivity : BaseActivity() {
    companion object {
        private const val EXTRA_PRODUCT_KEY = "product_key"
        private const val EXTRA_DEVICE_KEY = "device_key"
        private const val EXTRA_ADDRESS = "address"
        private const val EXTRA_DEVICE_NAME = "device_name"
        private const val EXTRA_PAIR_DEVICE_JSON = "pair_device_json"
        private const val EXTRA_CHANNEL_ID = "channel_id"
        private const val EXTRA_DEVICE_MODEL_JSON = "device_model_json"
        private const val EXTRA_BLE_CONNECTED_HINT = "ble_connected_hint"

        /**
         * Builds the launch intent. The nullable strings are always put, and a missing one reads
         * back as null or an empty string in onCreate. bleConnectedHint is only put when it is
         * non-null, so onCreate can tell "not given" (hasExtra false, passed on as null) apart
         * from an explicit false.
         */
        fun intent(
            context: Context,
            productKey: String,
            deviceKey: String,
            address: String,
            deviceName: String,
            pairDeviceJson: String? = null,
            channelId: String? = null,
            deviceModelJson: String? = null,
            bleConnectedHint: Boolean? = null,
        ): Intent {
            return Intent(context, WifiProvisionActivity::class.java).apply {
                putExtra(EXTRA_PRODUCT_KEY, productKey)
                putExtra(EXTRA_DEVICE_KEY, deviceKey)
                putExtra(EXTRA_ADDRESS, address)
                putExtra(EXTRA_DEVICE_NAME, deviceName)
                putExtra(EXTRA_PAIR_DEVICE_JSON, pairDeviceJson)
                putExtra(EXTRA_CHANNEL_ID, channelId)
                putExtra(EXTRA_DEVICE_MODEL_JSON, deviceModelJson)
                bleConnectedHint?.let { putExtra(EXTRA_BLE_CONNECTED_HINT, it) }
            }
        }
    }

    private lateinit var binding: ActivityWifiProvisionBinding
    private val vm: WifiProvisionViewModel by viewModels()

    /**
     * Remembers which Bluetooth-gated action to run once the permission or Bluetooth-enable result
     * comes back. Both launcher callbacks reset it to NONE.
     */
    private enum class PendingAction { NONE, SCAN, PROVISION }
    private var pendingAction: PendingAction = PendingAction.NONE
    /**
     * Set when the user refuses BLE permissions or refuses to turn Bluetooth on. onResume checks
     * it, so returning from the system prompt does not start the same prompt again in a loop.
     */
    private var bleAutoScanDeclined: Boolean = false
    private var passwordVisible: Boolean = false
    /**
     * Tracks which screen the last call to updateProvisioningLoadingState chose. The animated
     * transition only runs when the pairing state differs from this value.
     */
    private var loadingScreenVisible: Boolean = false
    /**
     * Carries the replaceFields choice of refreshPhoneWifi across the Wi-Fi permission request.
     * The wifiPermissionLauncher callback reads it and clears it.
     */
    private var pendingPhoneWifiReplaceFields: Boolean = false
    /**
     * True while a Wi-Fi permission request was started by the "switch Wi-Fi" flow. After the
     * grant, the callback reopens the nearby-network picker instead of refreshing the phone's
     * Wi-Fi.
     */
    private var pendingNearbyWifiAfterPermission: Boolean = false
    /**
     * True from requestNearbyWifiSelection until a finished nearby-Wi-Fi list arrives or the user
     * closes the dialog. List updates that arrive while it is false are ignored.
     */
    private var pendingNearbyWifiDialog: Boolean = false
    private var wifiSelectionDialog: Dialog? = null
    /**
     * Raised only while dismissWifiSelectionDialogForUpdate closes a dialog. The dismiss listener
     * uses it to tell a replacement apart from the user closing the dialog.
     */
    private var replacingWifiSelectionDialog: Boolean = false
    /**
     * Last reading of the phone's connected network. startProvision and refreshPhoneWifi use it
     * for the 5 GHz checks and for the diagnostic band.
     */
    private var currentWifiInfo: WifiNetworkInfo = WifiNetworkInfo()
    private var targetDeviceDisplayName: String = ""
    /**
     * Holds the running loading-screen animators. An empty list means no animation is running,
     * which keeps startProvisioningLoadingAnimation from starting twice.
     */
    private val loadingAnimators = mutableListOf<Animator>()

    /**
     * Every finish path, including the one after a successful pairing, plays the backward slide
     * transition.
     */
    override fun finish() {
        super.finish()
        applyBackwardSlideTransition()
    }

    private val wifiPermissionLauncher =
        registerForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) { grants ->
            val granted = grants.values.any { it }
            val replaceFields = pendingPhoneWifiReplaceFields
            val shouldReopenSwitcher = pendingNearbyWifiAfterPermission
            pendingPhoneWifiReplaceFields = false
            pendingNearbyWifiAfterPermission = false
            if (!granted) {
                vm.setStatus(text(R.string.wifi_provision_read_wifi_permission_required))
                return@registerForActivityResult
            }
            if (shouldReopenSwitcher) {
                requestNearbyWifiSelection()
            } else {
                refreshPhoneWifi(showStatus = true, replaceFields = replaceFields)
            }
        }

    private val permissionLauncher =
        registerForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) { grants ->
            val ok = grants.isNotEmpty() && grants.values.all { it }
            val action = pendingAction
            pendingAction = PendingAction.NONE
            if (!ok) {
                if (grants.isNotEmpty()) bleAutoScanDeclined = true
                vm.setStatus(text(R.string.wifi_provision_ble_permission_required))
                return@registerForActivityResult
            }
            // Permissions alone are not enough: if Bluetooth is off, the action is kept in
            // pendingAction and finished by enableBtLauncher. pendingAction is assigned after
            // launch() because the result only arrives later, in a separate callback.
            if (!vm.isBluetoothEnabled()) {
                enableBtLauncher.launch(Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE))
                pendingAction = action
                return@registerForActivityResult
            }
            when (action) {
                PendingAction.SCAN -> vm.startScan()
                PendingAction.PROVISION -> startProvision()
                PendingAction.NONE -> Unit
            }
        }

    private val enableBtLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            if (result.resultCode != Activity.RESULT_OK) {
                vm.setStatus(text(R.string.wifi_provision_bluetooth_disabled))
                bleAutoScanDeclined = true
                pendingAction = PendingAction.NONE
                return@registerForActivityResult
            }
            when (pendingAction) {
                PendingAction.SCAN -> vm.startScan()
                PendingAction.PROVISION -> startProvision()
                PendingAction.NONE -> Unit
            }
            // Cleared after the dispatch, so a PROVISION that needs login or hits the 5 GHz check
            // still ends with no pending action.
            pendingAction = PendingAction.NONE
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityWifiProvisionBinding.inflate(layoutInflater)
        setContentView(binding.root)
        vm.setLanguageTag(LocaleManager.currentLanguageTag(this))

        // Missing string extras become empty strings, except pairDeviceJson and deviceModelJson.
        // Those two stay nullable so the decoders and parseDeviceModelJson can see that no value
        // was given.
        val productKey = intent.getStringExtra(EXTRA_PRODUCT_KEY).orEmpty()
        val deviceKey = intent.getStringExtra(EXTRA_DEVICE_KEY).orEmpty()
        val address = intent.getStringExtra(EXTRA_ADDRESS).orEmpty()
        val deviceName = intent.getStringExtra(EXTRA_DEVICE_NAME).orEmpty()
        val pairDeviceJson = intent.getStringExtra(EXTRA_PAIR_DEVICE_JSON)
        val channelId = intent.getStringExtra(EXTRA_CHANNEL_ID).orEmpty()
        val deviceModelJson = intent.getStringExtra(EXTRA_DEVICE_MODEL_JSON)
        val bleConnectedHint = if (intent.hasExtra(EXTRA_BLE_CONNECTED_HINT)) {
            intent.getBooleanExtra(EXTRA_BLE_CONNECTED_HINT, false)
        } else {
            null
        }
        // A model given as JSON is used first. If the JSON is absent, blank or does not parse, one
        // is built from the individual keys. The result may still be null when channelId,
        // productKey and deviceKey are all blank.
        val deviceModel = parseDeviceModelJson(deviceModelJson)
            ?: buildFallbackDeviceModel(
                productKey = productKey,
                deviceKey = deviceKey,
                address = address,
                deviceName = deviceName,
                pairDeviceJson = pairDeviceJson,
                channelId = channelId,
            )

        // The target must be configured before resumeCallbacks and before any observer reads
        // deviceFound or requiresDiscovery below.
        vm.configureTarget(productKey, deviceKey, address, deviceName, PairDeviceCodec.decode(pairDeviceJson), channelId, deviceModel, bleConnectedHint)
        vm.resumeCallbacks()
        QuecSdkInitializer.ensureStartedForActiveSession(this)
        targetDeviceDisplayName = deviceName.ifBlank { text(R.string.activity_wifi_provision_text_03) }

        binding.tvDeviceName.text = targetDeviceDisplayName
        binding.tvIdentifiers.text = identifiersText(productKey, deviceKey)
        binding.tvAddress.text = address.ifBlank { text(R.string.common_double_dash) }
        binding.tvDeviceState.text = deviceStateText(vm.deviceFound.value == true)

        updateProvisioningLoadingCopy()

        // Both fields refresh the button enablement and the loading-screen text on each edit,
        // because provisioning needs a non-blank SSID and the loading text shows it.
        binding.etWifiSsid.addTextChangedListener(
            SimpleTextWatcher {
                updateActions()
                updateProvisioningLoadingCopy()
            },
        )
        binding.etWifiPassword.addTextChangedListener(
            SimpleTextWatcher {
                updateActions()
                updateProvisioningLoadingCopy()
            },
        )

        vm.status.observe(this) {
            binding.tvStatus.text = it
            // The loading screen falls back to a default line when the status is blank, so its
            // status text is never empty.
            binding.tvProvisionLoadingStatus.text = it.ifBlank { text(R.string.wifi_provision_loading_status_default) }
        }
        vm.scanning.observe(this) { updateActions() }
        vm.pairing.observe(this) { updateActions() }
        vm.provisionProgress.observe(this) {
            binding.progressProvision.progress = it
            // Example: a progress value of 40 fills the bar to 40 and gives the percent string 40
            // as its argument.
            binding.tvProvisionLoadingPercent.text = text(R.string.wifi_provision_loading_progress_percent, it)
        }
        vm.deviceFound.observe(this) {
            binding.tvDeviceState.text = deviceStateText(it)
            updateActions()
        }
        // A suggested network only fills fields that are empty (force = false), so it never
        // overwrites what the user typed.
        vm.suggestedWifi.observe(this) { wifi -> applyWifiCredential(wifi, force = false) }
        vm.nearbyWifiList.observe(this) { nearbyWifiList -> handleNearbyWifiListState(nearbyWifiList) }
        vm.pairSuccess.observe(this) {
            if (it) {
                // Prefers the pair data the view model selected during pairing and falls back to
                // the JSON that came with the intent.
                val resolvedPairJson = vm.selectedPairDeviceJson() ?: pairDeviceJson
                LocalBleDeviceStore.upsert(
                    LocalBleDevice(
                        productKey = productKey,
                        deviceKey = deviceKey,
                        name = deviceName.ifBlank { productKey },
                        model = productKey,
                        address = address,
                        wifiProvisioned = true,
                        supportsWifiProvisioning = true,
                        pairDeviceJson = resolvedPairJson,
                        visibleInGuestMode = SessionStore.isGuestMode(),
                    ),
                )
                setResult(
                    RESULT_OK,
                    Intent()
                        .putExtra("extra_result_product_key", productKey)
                        .putExtra("extra_result_device_key", deviceKey),
                )
                finish()
            }
        }
        vm.pairFailureMessage.observe(this) { message ->
            message?.let {
                // In direct-panel mode, an extra note is appended below the failure text after a
                // blank line.
                val displayMessage = if (vm.isDirectPanelMode()) {
                    "$it\n\n${text(R.string.wifi_provision_direct_mode_note)}"
                } else {
                    it
                }
                showInfoDialog(R.string.wifi_provision_pair_failed_title, displayMessage)
                // Marks the message as handled so the dialog is not shown again when the observer
                // receives the same value later.
                vm.consumePairFailureMessage()
            }
        }

        binding.btnBack.setOnClickListener { finish() }
        binding.btnUseCurrentWifi.setOnClickListener {
            // The explicit "use current Wi-Fi" button overwrites both fields with the phone's
            // current network. This differs from the automatic refresh at the end of onCreate,
            // which does not replace fields.
            refreshPhoneWifi(showStatus = true, replaceFields = true)
        }
        binding.btnSwitchWifi.setOnClickListener {
            ensurePhoneWifiScanReady {
                requestNearbyWifiSelection()
            }
        }
        binding.btnScanDevice.setOnClickListener { ensureBleReadyAnd(PendingAction.SCAN) }
        binding.btnStartProvision.setOnClickListener { ensureBleReadyAnd(PendingAction.PROVISION) }
        // Changing inputType moves the cursor, so the old selection start is restored afterwards.
        // coerceAtLeast(0) turns the -1 that TextView reports when there is no selection into
        // position 0.
        binding.btnToggleWifiPassword.setOnClickListener {
            passwordVisible = !passwordVisible
            val selectionStart = binding.etWifiPassword.selectionStart
            binding.etWifiPassword.inputType = if (passwordVisible) {
                InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
            } else {
                InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
            }
            binding.etWifiPassword.setSelection(selectionStart.coerceAtLeast(0))
            updatePasswordVisibilityIcon()
        }
        binding.btnStop.setOnClickListener { vm.stopScan() }
        updatePasswordVisibilityIcon()
        updateActions()

        // Guest sessions load the phone's Wi-Fi without showing the result as a status message.
        refreshPhoneWifi(showStatus = !SessionStore.isGuestMode(), replaceFields = false)
        if (!SessionStore.isLoggedIn()) {
            vm.setStatus(text(R.string.wifi_provision_login_required_status))
        }
    }

    override fun onStart() {
        super.onStart()
        // Callbacks are resumed on every start because onDestroy pauses them. In direct-panel mode
        // the device's Wi-Fi state is refreshed here and again in onResume.
        vm.resumeCallbacks()
        if (vm.isDirectPanelMode()) {
            vm.refreshConnectedDeviceWifiState()
        }
    }

    override fun onResume() {
        super.onResume()
        if (vm.isDirectPanelMode()) {
            vm.refreshConnectedDeviceWifiState()
        } else if (
            vm.requiresDiscovery() &&
            !bleAutoScanDeclined &&
            vm.deviceFound.value != true &&
            vm.scanning.value != true &&
            vm.pairing.value != true
        ) {
            ensureBleReadyAnd(PendingAction.SCAN)
        }
    }

    override fun onDestroy() {
        // Animators and the selection dialog are released before the view model stops calling back
        // into this activity.
        stopProvisioningLoadingAnimation()
        wifiSelectionDialog?.dismiss()
        wifiSelectionDialog = null
        vm.pauseCallbacks()
        super.onDestroy()
    }

    private fun ensureBleReadyAnd(action: PendingAction) {
        // Scan and connect permissions are merged and de-duplicated into one request. The checks
        // then run in order: permissions, then whether Bluetooth is on, then the action itself.
        // Each missing step stores the action and hands off to its launcher.
        val needed =
            (BlePermission.requiredScanPermissions() + BlePermission.requiredConnectPermissions())
                .distinct()
                .toTypedArray()
        if (!BlePermission.hasAll(this, needed)) {
            pendingAction = action
            permissionLauncher.launch(needed)
            return
        }
        if (!vm.isBluetoothEnabled()) {
            pendingAction = action
            enableBtLauncher.launch(Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE))
            return
        }
        when (action) {
            PendingAction.SCAN -> vm.startScan()
            PendingAction.PROVISION -> startProvision()
            PendingAction.NONE -> Unit
        }
    }

    private fun startProvision() {
        // Login is checked first, so a logged-out user gets the login dialog even when the 5 GHz
        // check would also fail.
        if (!SessionStore.isLoggedIn()) {
            showInfoDialog(R.string.wifi_provision_login_required_title, text(R.string.wifi_provision_login_required_message))
            vm.setStatus(text(R.string.wifi_provision_login_required_short))
            return
        }
        val ssid = binding.etWifiSsid.text?.toString().orEmpty().trim()
        currentWifiInfo = WifiCredentialStore.currentNetwork(this)
        // Blocks provisioning only when the phone is on 5 GHz and the SSID typed matches the
        // network the phone is connected to. Example: phone on "Home" at 5 GHz with "Home" typed
        // is blocked; "Home-2G" typed goes ahead. A phone with no readable SSID never blocks.
        if (currentWifiInfo.is5Ghz() && currentWifiInfo.ssid.isNotBlank() && currentWifiInfo.ssid == ssid) {
            showInfoDialog(R.string.wifi_provision_5g_title, text(R.string.wifi_provision_5g_message, ssid))
            vm.setStatus(text(R.string.wifi_provision_5g_status))
            return
        }
        // The password is not trimmed, so leading and trailing spaces are sent as typed.
        val password = binding.etWifiPassword.text?.toString().orEmpty()
        vm.startProvision(
            ssid = ssid,
            password = password,
            phoneWifi = PhoneWifiDiagnosticState(
                ssidPresent = currentWifiInfo.ssid.isNotBlank(),
                ssidMatchesTarget = currentWifiInfo.ssid == ssid,
                band = when {
                    // The band is checked for 2.4 GHz first. A network that reports neither band
                    // is recorded as "unknown" together with its raw frequency.
                    currentWifiInfo.is24Ghz() -> "2.4GHz"
                    currentWifiInfo.is5Ghz() -> "5GHz"
                    else -> "unknown"
                },
                frequencyMhz = currentWifiInfo.frequencyMhz,
            ),
        )
    }

    /**
     * replaceFields decides where the network comes from. With true, vm.refreshCurrentPhoneWifi is
     * used and both fields are overwritten. With false, vm.refreshSuggestedWifi is used and only
     * empty fields are filled, through the suggestedWifi observer.
     */
    private fun refreshPhoneWifi(showStatus: Boolean, replaceFields: Boolean = false) {
        val requiredPermissions = WifiCredentialStore.requiredNearbyScanPermissions()
        if (!WifiCredentialStore.hasNearbyScanPermissions(this)) {
            pendingPhoneWifiReplaceFields = replaceFields
            wifiPermissionLauncher.launch(requiredPermissions)
            return
        }
        // If location services are off, the refresh stops quietly. It only sets a status when
        // asked to and when this device needs location services for Wi-Fi scans.
        if (!WifiCredentialStore.isLocationServiceEnabled(this)) {
            if (showStatus && WifiCredentialStore.requiresLocationServiceForScan()) {
                vm.setStatus(text(R.string.wifi_provision_location_service_required))
            }
            return
        }

        val wifi = if (replaceFields) {
            vm.refreshCurrentPhoneWifi()
        } else {
            vm.refreshSuggestedWifi()
        }
        currentWifiInfo = WifiCredentialStore.currentNetwork(this)
        if (replaceFields && wifi.ssid.isNotBlank()) {
            applyWifiCredential(wifi, force = true)
        }
        // In the non-replacing path the status names vm.currentPhoneWifi(), not the suggestion.
        // The message therefore reflects the network the phone is on.
        val displayWifi = if (replaceFields) wifi else vm.currentPhoneWifi()

        if (showStatus) {
            vm.setStatus(
                when {
                    displayWifi.ssid.isBlank() -> text(R.string.wifi_provision_phone_wifi_unavailable)
                    currentWifiInfo.is5Ghz() -> text(R.string.wifi_provision_phone_wifi_5g, displayWifi.ssid)
                    else -> text(R.string.wifi_provision_phone_wifi_ready, displayWifi.ssid)
                },
            )
        }
        updateProvisioningLoadingCopy()
    }

    /**
     * A blank SSID is ignored. Without force, the SSID is filled only when the field is empty. The
     * password is filled only when it is empty and the typed SSID is empty or equal to this one.
     * Example: field "Home" with no password plus credential "Home"/"pw" fills just the password;
     * field "Office" leaves both fields alone.
     */
    private fun applyWifiCredential(wifi: WifiCredential, force: Boolean) {
        if (wifi.ssid.isBlank()) return
        val ssidBefore = binding.etWifiSsid.text?.toString().orEmpty().trim()
        val shouldFillSsid = force || ssidBefore.isBlank()
        val shouldFillPassword = force ||
            (
                binding.etWifiPassword.text.isNullOrBlank() &&
                    (ssidBefore.isBlank() || ssidBefore == wifi.ssid)
                )
        if (shouldFillSsid) {
            binding.etWifiSsid.setText(wifi.ssid)
        }
        if (shouldFillPassword) {
            binding.etWifiPassword.setText(wifi.password)
        }
        updateActions()
        updateProvisioningLoadingCopy()
    }

    /**
     * Checks run in order: Wi-Fi on, scan permissions, then location services where the device
     * needs them. A missing permission keeps the request alive through
     * pendingNearbyWifiAfterPermission instead of calling onReady, so onReady runs only when every
     * check has passed.
     */
    private fun ensurePhoneWifiScanReady(onReady: () -> Unit) {
        if (!WifiCredentialStore.isWifiEnabled(this)) {
            val message = text(R.string.wifi_provision_phone_wifi_unavailable)
            vm.setStatus(message)
            showInfoDialog(R.string.wifi_provision_select_wifi_title, message)
            return
        }
        val requiredPermissions = WifiCredentialStore.requiredNearbyScanPermissions()
        if (!WifiCredentialStore.hasNearbyScanPermissions(this)) {
            pendingNearbyWifiAfterPermission = true
            wifiPermissionLauncher.launch(requiredPermissions)
            return
        }
        if (WifiCredentialStore.requiresLocationServiceForScan() && !WifiCredentialStore.isLocationServiceEnabled(this)) {
            val message = text(R.string.wifi_provision_location_service_required)
            vm.setStatus(message)
            showInfoDialog(R.string.wifi_provision_select_wifi_title, message)
            return
        }
        onReady()
    }

    /**
     * The pending flag is set before the list refresh, so a result that arrives at once is not
     * dropped by handleNearbyWifiListState.
     */
    private fun requestNearbyWifiSelection() {
        pendingNearbyWifiDialog = true
        showNearbyWifiLoadingDialog()
        vm.refreshNearbyWifiList()
    }

    private fun handleNearbyWifiListState(state: NearbyWifiListState) {
        // Each request gets one answer: the flag is cleared on the first non-loading state. An
        // empty list shows the view model's error text, or a generic empty message when there is
        // none.
        if (!pendingNearbyWifiDialog || state.loading) return
        pendingNearbyWifiDialog = false
        if (state.ssids.isEmpty()) {
            showNearbyWifiErrorDialog(state.errorMessage ?: text(R.string.wifi_provision_nearby_wifi_empty))
            return
        }
        showNearbyWifiDialog(state.ssids)
    }

    /**
     * positiveText is passed as an empty string, and styleSingleCloseMessageDialog then hides that
     * button. The close button ends up alone at a fixed width.
     */
    private fun showNearbyWifiLoadingDialog() {
        dismissWifiSelectionDialogForUpdate()
        val dialog = showPanelMessageDialog(
            title = text(R.string.wifi_provision_select_wifi_title),
            message = text(R.string.wifi_provision_nearby_wifi_loading),
            positiveText = "",
            negativeText = text(R.string.common_close),
        )
        dialog.styleSingleCloseMessageDialog()
        bindWifiSelectionDialog(dialog)
    }

    // Hides the positive button and gives the close button a fixed width.
    private fun Dialog.styleSingleCloseMessageDialog() {
        findViewById<TextView>(R.id.btnPositive)?.visibility = View.GONE
        findViewById<TextView>(R.id.btnNegative)?.let { button ->
            val params = button.layoutParams as? LinearLayout.LayoutParams
            if (params != null) {
                // 136 dp is converted to pixels; at a density of 3.0 that is 408 px. Weight 0
                // stops the layout from stretching the button across the freed space.
                params.width = (136 * resources.displayMetrics.density).toInt()
                params.weight = 0f
                params.marginEnd = 0
                button.layoutParams = params
            }
        }
    }

    /**
     * Retry runs the whole request again, so the loading dialog replaces this one.
     */
    private fun showNearbyWifiErrorDialog(message: String) {
        dismissWifiSelectionDialogForUpdate()
        bindWifiSelectionDialog(
            showPanelMessageDialog(
                title = text(R.string.wifi_provision_select_wifi_title),
                message = message,
                positiveText = text(R.string.common_retry),
                negativeText = text(R.string.common_close),
                onPositive = { requestNearbyWifiSelection() },
            ),
        )
    }

    private fun showNearbyWifiDialog(ssids: List<String>) {
        // The current SSID is read first, so the matching entry in the picker is marked as
        // selected.
        val current = binding.etWifiSsid.text?.toString().orEmpty().trim()
        dismissWifiSelectionDialogForUpdate()
        bindWifiSelectionDialog(
            showPanelActionDialog(
                title = text(R.string.wifi_provision_select_wifi_title),
                options = ssids.map { PanelDialogOption(it, selected = it == current) },
                footerText = text(R.string.common_cancel),
            ) { index ->
                ssids.getOrNull(index)?.let { ssid ->
                    applyWifiCredential(vm.cachedWifi(ssid), force = true)
                }
            },
        )
    }

    /**
     * Every selection dialog can only be closed through its buttons, never by tapping outside or
     * pressing back. Its dismiss listener ends the pending nearby request only if the closed
     * dialog is still the tracked one.
     */
    private fun bindWifiSelectionDialog(dialog: Dialog) {
        wifiSelectionDialog = dialog
        dialog.setCanceledOnTouchOutside(false)
        dialog.setCancelable(false)
        dialog.setOnDismissListener {
            val active = wifiSelectionDialog
            if (active === dialog) {
                wifiSelectionDialog = null
            }
            // A dismissal caused by replacing the dialog keeps the pending request alive.
            if (active === dialog && !replacingWifiSelectionDialog) {
                pendingNearbyWifiDialog = false
                vm.cancelNearbyWifiListRequest()
            }
        }
    }

    /**
     * The flag is raised only around dismiss(). The tracked reference is cleared right after, so a
     * dismiss listener that runs later sees a different active dialog and leaves the pending
     * request alone.
     */
    private fun dismissWifiSelectionDialogForUpdate() {
        wifiSelectionDialog?.let { dialog ->
            replacingWifiSelectionDialog = true
            dialog.dismiss()
            replacingWifiSelectionDialog = false
            if (wifiSelectionDialog === dialog) {
                wifiSelectionDialog = null
            }
        }
    }

    private fun updateActions() {
        val scanning = vm.scanning.value == true
        val pairing = vm.pairing.value == true
        val found = vm.deviceFound.value == true
        // Here ssid is true when the SSID field is blank; it blocks the provision button.
        val ssid = binding.etWifiSsid.text.isNullOrBlank()
        val needsDiscovery = vm.requiresDiscovery()
        val loggedIn = SessionStore.isLoggedIn()
        binding.btnScanDevice.isVisible = needsDiscovery
        binding.btnStop.isVisible = needsDiscovery
        // The scan and stop buttons are shown only when the device still has to be found. Disabled
        // buttons are drawn at 45% opacity.
        binding.btnScanDevice.isEnabled = needsDiscovery && !scanning && !pairing
        binding.btnStop.isEnabled = needsDiscovery && scanning
        binding.btnScanDevice.alpha = if (binding.btnScanDevice.isEnabled) 1f else 0.45f
        binding.btnStop.alpha = if (binding.btnStop.isEnabled) 1f else 0.45f
        // Provisioning needs a found device, a non-blank SSID, no pairing in progress and a
        // logged-in user.
        binding.btnStartProvision.isEnabled = found && !ssid && !pairing && loggedIn
        binding.progressBar.isIndeterminate = scanning
        binding.progressBar.isVisible = scanning
        updateProvisioningLoadingState(pairing)
    }

    private fun updatePasswordVisibilityIcon() {
        binding.btnToggleWifiPassword.setImageResource(
            if (passwordVisible) R.drawable.ic_visibility_24 else R.drawable.ic_visibility_off_24,
        )
    }

    private fun updateProvisioningLoadingState(pairing: Boolean) {
        // When the state has not changed, visibility is simply applied again with no transition.
        // This covers the first call, where both values are false. Starting the animation again
        // here does nothing because the animator list is not empty.
        if (pairing == loadingScreenVisible) {
            binding.scrollContent.isVisible = !pairing
            binding.layoutProvisioningLoading.isVisible = pairing
            if (pairing) {
                updateProvisioningLoadingCopy()
                startProvisioningLoadingAnimation()
            } else {
                stopProvisioningLoadingAnimation()
            }
            return
        }

        loadingScreenVisible = pairing
        if (pairing) {
            showProvisioningLoadingScreen()
        } else {
            hideProvisioningLoadingScreen()
        }
    }

    private fun updateProvisioningLoadingCopy() {
        val ssid = binding.etWifiSsid.text?.toString().orEmpty().trim().ifBlank { text(R.string.common_double_dash) }
        binding.tvProvisionLoadingTitle.text = text(R.string.wifi_provision_loading_title, targetDeviceDisplayName)
        binding.tvProvisionLoadingMeta.text = text(R.string.wifi_provision_loading_meta, targetDeviceDisplayName, ssid)
    }

    /**
     * The loading layer starts 18 dp lower and transparent. The form fades out while rising by a
     * third of that distance, and the loading layer fades in 70 ms later. The form's alpha and
     * translation are reset once it is hidden, so it reappears unshifted.
     */
    private fun showProvisioningLoadingScreen() {
        val offset = loadingTransitionOffset()
        binding.scrollContent.animate().cancel()
        binding.layoutProvisioningLoading.animate().cancel()
        updateProvisioningLoadingCopy()

        binding.layoutProvisioningLoading.apply {
            alpha = 0f
            translationY = offset
            isVisible = true
        }

        binding.scrollContent.animate()
            .alpha(0f)
            .translationY(-offset / 3f)
            .setDuration(180L)
            .withEndAction {
                binding.scrollContent.isVisible = false
                binding.scrollContent.alpha = 1f
                binding.scrollContent.translationY = 0f
            }
            .start()

        binding.layoutProvisioningLoading.animate()
            .alpha(1f)
            .translationY(0f)
            .setStartDelay(70L)
            .setDuration(260L)
            .withStartAction {
                startProvisioningLoadingAnimation()
            }
            .start()
    }

    /**
     * The reverse transition: the form starts faded and a third of the offset lower, while the
     * loading layer slides down and fades out over 160 ms. The form comes back 30 ms later.
     * Animations still running are cancelled first so the two transitions cannot overlap.
     */
    private fun hideProvisioningLoadingScreen() {
        val offset = loadingTransitionOffset()
        binding.layoutProvisioningLoading.animate().cancel()
        binding.scrollContent.animate().cancel()
        stopProvisioningLoadingAnimation()

        binding.scrollContent.apply {
            alpha = 0f
            translationY = offset / 3f
            isVisible = true
        }

        binding.layoutProvisioningLoading.animate()
            .alpha(0f)
            .translationY(offset)
            .setDuration(160L)
            .withEndAction {
                binding.layoutProvisioningLoading.isVisible = false
                binding.layoutProvisioningLoading.alpha = 1f
                binding.layoutProvisioningLoading.translationY = 0f
            }
            .start()

        binding.scrollContent.animate()
            .alpha(1f)
            .translationY(0f)
            .setStartDelay(30L)
            .setDuration(220L)
            .start()
    }

    /**
     * Converts 18 dp to pixels; at a density of 2.75 that is 49.5 px.
     */
    private fun loadingTransitionOffset(): Float {
        return 18f * resources.displayMetrics.density
    }

    private fun startProvisioningLoadingAnimation() {
        if (loadingAnimators.isNotEmpty()) return

        val interpolator = AccelerateDecelerateInterpolator()
        // The three rings share a 1800 ms cycle and start 360 ms apart, a fifth of the cycle each.
        // A start delay only applies before the first run, so the offset stays in place as a fixed
        // phase while the rings repeat.
        val pulseOuter = buildPulseAnimator(binding.loadingPulseOuter, 0L, 0.74f, 1.10f, interpolator)
        val pulseMiddle = buildPulseAnimator(binding.loadingPulseMiddle, 360L, 0.72f, 1.14f, interpolator)
        val pulseInner = buildPulseAnimator(binding.loadingPulseInner, 720L, 0.70f, 1.18f, interpolator)

        val glowPulse = AnimatorSet().apply {
            playTogether(
                ObjectAnimator.ofFloat(binding.loadingGlow, View.ALPHA, 0.72f, 1f, 0.72f).apply {
                    duration = 1800L
                    repeatCount = ObjectAnimator.INFINITE
                    this.interpolator = interpolator
                },
                ObjectAnimator.ofFloat(binding.loadingGlow, View.SCALE_X, 0.94f, 1.06f, 0.94f).apply {
                    duration = 1800L
                    repeatCount = ObjectAnimator.INFINITE
                    this.interpolator = interpolator
                },
                ObjectAnimator.ofFloat(binding.loadingGlow, View.SCALE_Y, 0.94f, 1.06f, 0.94f).apply {
                    duration = 1800L
                    repeatCount = ObjectAnimator.INFINITE
                    this.interpolator = interpolator
                },
                ObjectAnimator.ofFloat(binding.loadingCore, View.SCALE_X, 1f, 1.05f, 1f).apply {
                    duration = 1400L
                    repeatCount = ObjectAnimator.INFINITE
                    this.interpolator = interpolator
                },
                ObjectAnimator.ofFloat(binding.loadingCore, View.SCALE_Y, 1f, 1.05f, 1f).apply {
                    duration = 1400L
                    repeatCount = ObjectAnimator.INFINITE
                    this.interpolator = interpolator
                },
            )
        }

        // A linear interpolator keeps the rotation speed even, so there is no visible pause at the
        // 360 to 0 wraparound.
        val sweepSpin = ObjectAnimator.ofFloat(binding.loadingSweepGroup, View.ROTATION, 0f, 360f).apply {
            duration = 2200L
            repeatCount = ObjectAnimator.INFINITE
            this.interpolator = LinearInterpolator()
        }
        val dotPulse = AnimatorSet().apply {
            playTogether(
                ObjectAnimator.ofFloat(binding.loadingSweepDot, View.SCALE_X, 0.92f, 1.12f, 0.92f).apply {
                    duration = 900L
                    repeatCount = ObjectAnimator.INFINITE
                    this.interpolator = interpolator
                },
                ObjectAnimator.ofFloat(binding.loadingSweepDot, View.SCALE_Y, 0.92f, 1.12f, 0.92f).apply {
                    duration = 900L
                    repeatCount = ObjectAnimator.INFINITE
                    this.interpolator = interpolator
                },
            )
        }

        loadingAnimators.addAll(listOf(pulseOuter, pulseMiddle, pulseInner, glowPulse, sweepSpin, dotPulse))
        loadingAnimators.forEach { it.start() }
    }

    /**
     * Cancelling leaves each view at whatever value it had mid-animation, so every animated
     * property is put back to its resting value afterwards. The glow rests at 0.82 alpha, and the
     * rings are hidden at alpha 0.
     */
    private fun stopProvisioningLoadingAnimation() {
        loadingAnimators.forEach { it.cancel() }
        loadingAnimators.clear()
        binding.loadingPulseOuter.apply {
            alpha = 0f
            scaleX = 1f
            scaleY = 1f
        }
        binding.loadingPulseMiddle.apply {
            alpha = 0f
            scaleX = 1f
            scaleY = 1f
        }
        binding.loadingPulseInner.apply {
            alpha = 0f
            scaleX = 1f
            scaleY = 1f
        }
        binding.loadingGlow.apply {
            alpha = 0.82f
            scaleX = 1f
            scaleY = 1f
        }
        binding.loadingCore.apply {
            scaleX = 1f
            scaleY = 1f
        }
        binding.loadingSweepGroup.rotation = 0f
        binding.loadingSweepDot.apply {
            scaleX = 1f
            scaleY = 1f
        }
    }

    private fun buildPulseAnimator(
        target: View,
        delay: Long,
        startScale: Float,
        endScale: Float,
        interpolator: AccelerateDecelerateInterpolator,
    ): AnimatorSet {
        // The start values are set before any delay runs, so a delayed ring stays invisible
        // instead of showing at full size. Alpha goes 0 to 0.64 and back to 0, so the scale
        // snapping back to startScale at each restart happens while the ring cannot be seen.
        target.alpha = 0f
        target.scaleX = startScale
        target.scaleY = startScale
        return AnimatorSet().apply {
            playTogether(
                ObjectAnimator.ofFloat(target, View.ALPHA, 0f, 0.64f, 0f).apply {
                    duration = 1800L
                    startDelay = delay
                    repeatCount = ObjectAnimator.INFINITE
                    this.interpolator = interpolator
                },
                ObjectAnimator.ofFloat(target, View.SCALE_X, startScale, endScale).apply {
                    duration = 1800L
                    startDelay = delay
                    repeatCount = ObjectAnimator.INFINITE
                    this.interpolator = interpolator
                },
                ObjectAnimator.ofFloat(target, View.SCALE_Y, startScale, endScale).apply {
                    duration = 1800L
                    startDelay = delay
                    repeatCount = ObjectAnimator.INFINITE
                    this.interpolator = interpolator
                },
            )
        }
    }

    private fun text(resId: Int, vararg args: Any): String {
        return getString(resId, *args)
    }

    private fun deviceStateText(found: Boolean): String {
        return if (found) {
            text(R.string.wifi_provision_device_found)
        } else {
            text(R.string.activity_wifi_provision_text_06)
        }
    }

    private fun identifiersText(productKey: String, deviceKey: String): String {
        // The product key and device key strings are joined with four spaces.
        return "${text(R.string.device_properties_product_key, productKey)}    ${text(R.string.device_properties_device_key, deviceKey)}"
    }

    private fun showInfoDialog(titleResId: Int, message: String) {
        showPanelMessageDialog(
            title = getString(titleResId),
            message = message,
            positiveText = getString(R.string.common_confirm),
            negativeText = null,
        )
    }

    private fun parseDeviceModelJson(raw: String?): QuecDeviceModel? {
        // Blank input returns null. A parse exception is caught and also gives null, which makes
        // onCreate build the fallback model.
        val json = raw?.takeIf { it.isNotBlank() } ?: return null
        return runCatching { Gson().fromJson(json, QuecDeviceModel::class.java) }.getOrNull()
    }

    private fun buildFallbackDeviceModel(
        productKey: String,
        deviceKey: String,
        address: String,
        deviceName: String,
        pairDeviceJson: String?,
        channelId: String,
    ): QuecDeviceModel? {
        // Returns null only when channelId, productKey and deviceKey are all blank.
        if (channelId.isBlank() && productKey.isBlank() && deviceKey.isBlank()) return null
        val decoded = PairDeviceCodec.decode(pairDeviceJson)
        return QuecDeviceModel().apply {
            this.productKey = productKey
            this.deviceKey = deviceKey
            pk = productKey
            dk = deviceKey
            // Each missing value falls back to the decoded pair data and then to the product key.
            // Example: productKey "p1", deviceKey "d1" and a blank channelId give the channel id
            // "p1_d1". The capabilities bitmask is 0 when the pair data has none.
            this.deviceName = deviceName.ifBlank { decoded?.deviceName ?: productKey }
            productName = decoded?.productName ?: productKey
            channelType = DeviceConnectionPolicy.BLE_CHANNEL_TYPE
            capabilitiesBitmask = decoded?.bleDevice?.capabilitiesBitmask ?: 0
            setChannelIdCompat(channelId.ifBlank { "${productKey}_${deviceKey}" })
            setMacCompat(address.ifBlank { decoded?.bleDevice?.mac.orEmpty() })
        }
    }

    // Uses a public setter when the model has one, otherwise writes the backing field.
    private fun QuecDeviceModel.setChannelIdCompat(value: String) {
        // Blank values are skipped. A public one-argument String method named setChannelId is
        // looked up by reflection first, then the declared channelId field. Each reflective step's
        // exceptions are caught by runCatching and discarded.
        if (value.isBlank()) return
        val invoked = runCatching {
            this::class.java.methods
                .firstOrNull { it.name == "setChannelId" && it.parameterTypes.size == 1 && it.parameterTypes[0] == String::class.java }
                ?.invoke(this, value)
        }.getOrNull()
        if (invoked != null) return

        runCatching {
            this::class.java.getDeclaredField("channelId").apply {
                isAccessible = true
            }.set(this, value)
        }
    }

    private fun QuecDeviceModel.setMacCompat(value: String) {
        // Works like setChannelIdCompat, but for a setMac method and the declared mac field. The
        // address from the intent is used first, then the MAC from the decoded pair data.
        if (value.isBlank()) return
        val invoked = runCatching {
            this::class.java.methods
                .firstOrNull { it.name == "setMac" && it.parameterTypes.size == 1 && it.parameterTypes[0] == String::class.java }
                ?.invoke(this, value)
        }.getOrNull()
        if (invoked != null) return

        runCatching {
            this::class.java.getDeclaredField("mac").apply {
                isAccessible = true
            }.set(this, value)
        }
    }
}
