/*
 * Runs the add-device screen: a ViewModel owns scanning, pairing and status, and this activity
 * observes its LiveData to fill the device list, the status and progress area and the radar
 * animation. Scanning restarts from onResume and from the result launchers through
 * ensureContinuousScan, which asks for scan permissions and Bluetooth enablement first. Tapping a
 * device either starts direct Bluetooth pairing or hands off to Wi-Fi provisioning. A share
 * scanner path adds a device by key or accepts a share code. The flags suppressAutoScan,
 * skipNextAutoScan, pendingPermissionAction and isPreparingBindContext coordinate these flows
 * across lifecycle callbacks.
 */
package com.example.a5s.ui.xml

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator
import android.view.animation.LinearInterpolator
import android.widget.Toast
import androidx.activity.result.contract.ActivityResultContracts
import androidx.activity.viewModels
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import com.example.a5s.R
import com.example.a5s.ble.BlePermission
import com.example.a5s.ble.BleScannedDevice
import com.example.a5s.ble.PairDeviceCodec
import com.example.a5s.databinding.ActivityBleAddDeviceBinding
import com.example.a5s.quec.DeviceShareCodeCodec
import com.example.a5s.quec.QuecDeviceShareRepository
import com.example.a5s.quec.QuecFamilyContextInitializer
import com.example.a5s.ui.base.BaseActivity
import com.example.a5s.ui.base.LocaleManager
import com.google.gson.Gson
import com.galrenex.app.device.iot.IotChannelController
import com.galrenex.sdk.smart.config.api.bean.QuecPairDeviceBean
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * 扫描附近的蓝牙设备，并对选中的设备进行蓝牙配对或配网。
 */
class BleAddDeviceActivity : BaseActivity() {

    companion object {
        /**
         * Equals 4 (binary 100). isBluetoothDirectPath tests the device capabilities bitmask
         * against it.
         */
        private const val BLE_CAPABILITY_BIT = 1 shl 2
        /**
         * Result extra keys read by the caller. A successful BLE pairing sets the product and
         * device keys, and an accepted share sets only EXTRA_RESULT_SHARE_CODE.
         */
        const val EXTRA_RESULT_DEVICE_KEY = "extra_result_device_key"
        const val EXTRA_RESULT_PRODUCT_KEY = "extra_result_product_key"
        const val EXTRA_RESULT_SHARE_CODE = "extra_result_share_code"
        /**
         * Pause between showing 100% progress and finishing, so the completed bar is visible
         * before the screen closes.
         */
        const val PAIR_SUCCESS_RETURN_DELAY_MS = 650L
    }

    /**
     * One permissionLauncher serves both the scan and connect requests, so this records which flow
     * asked. The callback reads it and resets it to NONE before acting.
     */
    private enum class PermissionAction {
        NONE,
        SCAN,
        CONNECT
    }

    /**
     * Survives configuration changes. Because LiveData redelivers its last value to new observers,
     * one-shot values here are cleared or marked handled after use.
     */
    private val vm: BleAddDeviceViewModel by viewModels()
    private lateinit var binding: ActivityBleAddDeviceBinding
    private val adapter = BleDeviceAdapter()
    private val guideAdapter = BleGuideCardAdapter()
    private val gson = Gson()
    private val shareRepo = QuecDeviceShareRepository()
    /**
     * A non-empty list means the radar is running. startRadarAnimation uses that as its guard, and
     * stopRadarAnimation empties it.
     */
    private val radarAnimators = mutableListOf<Animator>()
    /**
     * Shared by startPureBlePairing and warmFamilyContext. Each one cancels the previous job
     * before launching, so at most one family-context bootstrap runs at a time.
     */
    private var pairBootstrapJob: Job? = null
    private var shareAcceptJob: Job? = null
    private var pairSuccessFinishJob: Job? = null
    /**
     * Null hides the progress block. Otherwise it holds the ViewModel value clamped to 0..100.
     */
    private var currentPairingProgress: Int? = null
    private var pendingPermissionAction = PermissionAction.NONE
    /**
     * Set while the share scanner flow is open so that onResume does not start a scan.
     * resumeBleScanning clears it.
     */
    private var suppressAutoScan = false
    /**
     * One-shot flag that onResume consumes. It is set after a refused scan permission or a refused
     * Bluetooth enable, so returning from that system dialog does not prompt again at once.
     */
    private var skipNextAutoScan = false
    private var scanTimeoutDialog: Dialog? = null
    /**
     * True while the family context is being ensured. Taps are ignored during this time, and the
     * pairing observer does not clear the adding indicator.
     */
    private var isPreparingBindContext = false
    /**
     * Keeps the tapped device across the connect permission request. It is consumed or dropped
     * when the permission result arrives.
     */
    private var pendingConnectDevice: BleScannedDevice? = null

    /**
     * Only a successful provisioning is forwarded to this screen's caller. On cancel the screen
     * stays open, and onResume handles any rescan.
     */
    private val wifiProvisionLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        if (result.resultCode == RESULT_OK) {
            setResult(RESULT_OK, result.data)
            finish()
        }
    }

    /**
     * Started from the share scanner result while suppressAutoScan is still true. A failure
     * therefore calls resumeBleScanning to clear that flag and restart scanning.
     */
    private val addDeviceLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        if (result.resultCode == RESULT_OK) {
            setResult(RESULT_OK, result.data)
            finish()
        } else {
            resumeBleScanning()
        }
    }

    /**
     * The "pk"/"sn" pair takes priority over "share_code", and both keys must be non-blank after
     * trimming. For example, a pk with a blank sn falls through to the share code branch, where
     * the code is extracted and validated.
     */
    private val shareScanLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        if (result.resultCode != RESULT_OK) {
            resumeBleScanning()
            return@registerForActivityResult
        }
        val productKey = result.data?.getStringExtra("pk").orEmpty().trim()
        val deviceKey = result.data?.getStringExtra("sn").orEmpty().trim()
        val shareCode = result.data?.getStringExtra("share_code").orEmpty()
        if (productKey.isNotBlank() && deviceKey.isNotBlank()) {
            addDeviceLauncher.launch(AddDeviceActivity.intent(this, productKey, deviceKey))
        } else if (shareCode.isNotBlank()) {
            handleShareScanResult(shareCode)
        } else {
            resumeBleScanning()
        }
    }

    /**
     * Shared callback for the scan and connect permission requests. It acts on the action that was
     * pending when the request was made.
     */
    private val permissionLauncher = registerForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) { result ->
        val action = pendingPermissionAction
        pendingPermissionAction = PermissionAction.NONE
        // A single denied permission fails the whole request.
        if (result.values.any { granted -> granted.not() }) {
            pendingConnectDevice = null
            if (action == PermissionAction.CONNECT) {
                // Only the connect flow shows the adding indicator before asking for permissions,
                // so only that flow clears it here.
                adapter.showAddingDevice(null)
            }
            when (action) {
                PermissionAction.CONNECT -> vm.setStatus(getString(R.string.ble_add_device_permission_connect_required))
                else -> {
                    // A scan denial sets the skip flag so the next onResume does not start a
                    // re-prompt loop. A connect denial leaves scanning as it is.
                    skipNextAutoScan = true
                    vm.setStatus(getString(R.string.ble_add_device_permission_scan_required))
                }
            }
            return@registerForActivityResult
        }
        when (action) {
            PermissionAction.SCAN -> startRealScan()
            PermissionAction.CONNECT -> {
                // The stored device is used once and then cleared, whatever pairing returns.
                pendingConnectDevice?.let { startPureBlePairing(it) }
                pendingConnectDevice = null
            }
            PermissionAction.NONE -> Unit
        }
    }

    /**
     * A refused enable request only updates the status; the scan retries when the screen is next
     * returned to.
     */
    private val enableBtLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
        if (it.resultCode == RESULT_OK) {
            startRealScan()
        } else {
            skipNextAutoScan = true
            vm.setStatus(getString(R.string.ble_add_device_bluetooth_disabled))
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityBleAddDeviceBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // Passes the locale to the ViewModel before any status text is produced.
        vm.setLanguageTag(LocaleManager.currentLanguageTag(this))

        binding.rvBleDevices.layoutManager = LinearLayoutManager(this)
        binding.rvBleDevices.adapter = adapter
        // Both lists sit inside scrollContent. Turning off nested scrolling lets the outer scroll
        // view handle scrolling.
        binding.rvBleDevices.isNestedScrollingEnabled = false
        binding.rvBleGuides.layoutManager = GridLayoutManager(this, 3)
        binding.rvBleGuides.adapter = guideAdapter
        binding.rvBleGuides.isNestedScrollingEnabled = false
        guideAdapter.submitList(BleAddDeviceCatalog.guideCards())
        guideAdapter.onItemClick = { item -> showGuideDialog(item) }
        // Taps are ignored while pairing, while the family context is being prepared, or while
        // another device shows the adding state, so only one device is handled at a time.
        adapter.onItemClick = onItemClick@{ item ->
            if (vm.pairing.value == true || isPreparingBindContext || adapter.isAddingDevice) {
                return@onItemClick
            }
            if (isBluetoothDirectPath(item.pairDevice)) {
                // Marks the row as adding before the permission check, so the indicator stays on
                // while the system permission dialog is shown.
                adapter.showAddingDevice(item.address)
                val requiredPermissions = BlePermission.requiredConnectPermissions()
                // An empty permission list counts as granted.
                if (requiredPermissions.isEmpty() || BlePermission.hasAll(this@BleAddDeviceActivity, requiredPermissions)) {
                    startPureBlePairing(item)
                } else {
                    pendingPermissionAction = PermissionAction.CONNECT
                    pendingConnectDevice = item
                    permissionLauncher.launch(requiredPermissions)
                }
            } else {
                // Devices that fail the direct Bluetooth test go to Wi-Fi provisioning with their
                // keys, address and name.
                wifiProvisionLauncher.launch(
                    WifiProvisionActivity.intent(
                        context = this,
                        productKey = item.productKey,
                        deviceKey = item.deviceKey,
                        address = item.address,
                        deviceName = item.name
                    )
                )
            }
        }

        // Finding any device closes an open scan timeout dialog. An empty list hides the whole
        // found-devices section.
        vm.devices.observe(this) {
            adapter.submitList(it)
            binding.layoutFoundSection.visibility = if (it.isEmpty()) View.GONE else View.VISIBLE
            if (it.isNotEmpty()) {
                dismissScanTimeoutDialog()
            }
        }
        vm.status.observe(this) {
            binding.tvStatus.text = it
            renderStatusArea()
        }
        vm.pairingProgress.observe(this) { progress ->
            currentPairingProgress = progress?.coerceIn(0, 100)
            binding.progressPairing.progress = currentPairingProgress ?: 0
            binding.tvPairingPercent.text = getString(
                R.string.wifi_provision_loading_progress_percent,
                currentPairingProgress ?: 0
            )
            renderStatusArea()
        }
        vm.scanning.observe(this) { updateActions() }
        // When pairing starts, the view scrolls to the top, posted so it runs after layout. When
        // pairing stops, the adding indicator is cleared, except while a bootstrap or connect
        // permission request still owns it.
        vm.pairing.observe(this) {
            if (it == true) {
                binding.scrollContent.post {
                    binding.scrollContent.smoothScrollTo(0, 0)
                }
            } else if (!isPreparingBindContext && pendingPermissionAction != PermissionAction.CONNECT) {
                adapter.showAddingDevice(null)
            }
            updateActions()
        }
        // Marking the prompt handled stops a redelivered true value from reopening the dialog.
        vm.showScanTimeoutPrompt.observe(this) { shouldShow ->
            if (shouldShow == true) {
                showScanTimeoutDialog()
                vm.markScanTimeoutPromptHandled()
            }
        }
        // A null value means it was already cleared. The model name is productName if that is
        // non-null, and otherwise the catalog resolution with an unknown-model fallback. The
        // device is saved locally, the keys are returned as the result, and the success value is
        // cleared so that redelivery cannot save it twice.
        vm.pairSuccess.observe(this) { paired ->
            paired ?: return@observe
            LocalBleDeviceStore.saveLocalOnly(
                productKey = paired.productKey,
                deviceKey = paired.deviceKey,
                name = paired.name,
                model = paired.productName ?: BleAddDeviceCatalog.resolveModelName(
                    paired.productKey,
                    paired.productName,
                    paired.name,
                    getString(R.string.device_ble_unknown_model)
                ),
                address = paired.address,
                rawDeviceJson = connectedBleDeviceJson(paired),
                supportsWifiProvisioning = false,
                pairDeviceJson = PairDeviceCodec.encode(paired.pairDevice)
            )
            setResult(
                RESULT_OK,
                Intent()
                    .putExtra(EXTRA_RESULT_PRODUCT_KEY, paired.productKey)
                    .putExtra(EXTRA_RESULT_DEVICE_KEY, paired.deviceKey)
            )
            vm.clearPairSuccess()
            completePairingProgressAndFinish()
        }

        // Leaves the screen without setting a result.
        binding.btnBack.setOnClickListener { finish() }
        binding.btnScanShare.setOnClickListener { openShareScanner() }

        binding.layoutFoundSection.visibility = View.GONE
        // Starting status before the first scan. onResume then starts the scan itself.
        vm.setStatus(getString(R.string.activity_ble_add_device_text_01_searching_nearby_devices))

        updateActions()
        renderStatusArea()
    }

    override fun onStart() {
        super.onStart()
        // ViewModel callbacks are active only between onStart and onStop. onStop pauses them.
        vm.resumeCallbacks()
    }

    /**
     * suppressAutoScan is checked first and does not consume skipNextAutoScan. The skip flag then
     * cancels exactly one resume.
     */
    override fun onResume() {
        super.onResume()
        if (suppressAutoScan) {
            return
        }
        if (skipNextAutoScan) {
            skipNextAutoScan = false
            return
        }
        // True only when the list is null or empty, so found devices are kept when the user
        // returns to the screen.
        val keepResults = vm.devices.value.isNullOrEmpty()
        ensureContinuousScan(resetResults = keepResults)
    }

    override fun onStop() {
        // The animation and the timeout dialog are torn down before the ViewModel callbacks are
        // paused.
        stopRadarAnimation()
        dismissScanTimeoutDialog()
        vm.pauseCallbacks()
        super.onStop()
    }

    /**
     * Checks run in this order: an ongoing pairing makes this a no-op, then scan permissions, then
     * Bluetooth enabled, then the scan. A missing step launches a system request, and its callback
     * starts the scan with resetResults left at false.
     */
    private fun ensureContinuousScan(resetResults: Boolean) {
        if (vm.pairing.value == true) {
            return
        }
        val perms = BlePermission.requiredScanPermissions()
        if (!BlePermission.hasAll(this, perms)) {
            vm.setStatus(getString(R.string.ble_add_device_permission_scan_required))
            pendingPermissionAction = PermissionAction.SCAN
            permissionLauncher.launch(perms)
            return
        }
        if (!vm.isBluetoothEnabled()) {
            // This action string is the value of BluetoothAdapter.ACTION_REQUEST_ENABLE.
            enableBtLauncher.launch(Intent("android.bluetooth.adapter.action.REQUEST_ENABLE"))
            return
        }
        startRealScan(resetResults)
    }

    /**
     * The default of false keeps the current list when the scan is started from the permission or
     * enable callbacks.
     */
    private fun startRealScan(resetResults: Boolean = false) {
        vm.startScan(resetResults)
    }

    /**
     * Logged-in, non-guest users must have the family context ready before pairAndConnect, and
     * repeated calls during that bootstrap are ignored. Guests and logged-out users pair directly.
     * Whenever pairAndConnect returns false, the adding indicator is cleared.
     */
    private fun startPureBlePairing(device: BleScannedDevice) {
        if (SessionStore.isLoggedIn() && !SessionStore.isGuestMode()) {
            if (isPreparingBindContext) {
                return
            }
            isPreparingBindContext = true
            vm.setStatus(getString(R.string.ble_add_device_syncing_family_info))
            pairBootstrapJob?.cancel()
            pairBootstrapJob = lifecycleScope.launch {
                val state = QuecFamilyContextInitializer.ensureReady(this@BleAddDeviceActivity)
                // The flag is cleared before the result is checked, so both the failure path and
                // the success path unblock taps.
                isPreparingBindContext = false
                if (!state.ready) {
                    adapter.showAddingDevice(null)
                    // Falls back to a fixed message when the initializer gives none.
                    val message = state.message ?: "Quec family context is unavailable."
                    val failureText = getString(R.string.ble_add_device_connect_failed, message)
                    vm.setStatus(failureText)
                    showInfoDialog(R.string.wifi_provision_pair_failed_title, failureText)
                    return@launch
                }
                if (!vm.pairAndConnect(device)) {
                    adapter.showAddingDevice(null)
                }
            }
            return
        }
        if (!vm.pairAndConnect(device)) {
            adapter.showAddingDevice(null)
        }
    }

    private fun renderStatusArea() {
        // The progress block is shown only while a progress value exists, and the status line is
        // hidden when its text is blank.
        val hasProgress = currentPairingProgress != null
        binding.layoutPairingProgress.visibility = if (hasProgress) View.VISIBLE else View.GONE
        binding.tvStatus.visibility = if (binding.tvStatus.text.isNullOrBlank()) View.GONE else View.VISIBLE
    }

    /**
     * Sets 100% directly instead of waiting for the ViewModel, then finishes after the delay. The
     * job runs in lifecycleScope, so it stops with the activity, and the guard skips finish() if
     * the screen is already closing.
     */
    private fun completePairingProgressAndFinish() {
        currentPairingProgress = 100
        binding.progressPairing.progress = 100
        binding.tvPairingPercent.text = getString(
            R.string.wifi_provision_loading_progress_percent,
            currentPairingProgress ?: 100
        )
        renderStatusArea()
        pairSuccessFinishJob?.cancel()
        pairSuccessFinishJob = lifecycleScope.launch {
            delay(PAIR_SUCCESS_RETURN_DELAY_MS)
            if (!isFinishing && !isDestroyed) {
                finish()
            }
        }
    }

    /**
     * Starts the family-context bootstrap early in the same job slot. A later startPureBlePairing
     * cancels it and starts its own.
     */
    private fun warmFamilyContext() {
        if (!SessionStore.isLoggedIn() || SessionStore.isGuestMode()) {
            return
        }
        pairBootstrapJob?.cancel()
        pairBootstrapJob = lifecycleScope.launch {
            QuecFamilyContextInitializer.ensureReady(this@BleAddDeviceActivity)
        }
    }

    /**
     * Logged-out or guest users only get an explanation dialog. Otherwise auto scanning is
     * suppressed until the share flow calls resumeBleScanning on each path that does not finish
     * the screen.
     */
    private fun openShareScanner() {
        if (!SessionStore.isLoggedIn() || SessionStore.isGuestMode()) {
            showInfoDialog(
                R.string.device_share_scan_login_required_title,
                getString(R.string.device_share_scan_login_required_message)
            )
            return
        }
        suppressAutoScan = true
        shareScanLauncher.launch(DeviceShareScanActivity.intent(this))
    }

    /**
     * A raw value with no extractable code shows an error and resumes scanning when that dialog
     * closes. A valid code asks for confirmation and shows the code to the user.
     */
    private fun handleShareScanResult(rawShareCode: String) {
        val shareCode = DeviceShareCodeCodec.extractShareCode(rawShareCode)
        if (shareCode.isNullOrBlank()) {
            showInfoDialog(
                R.string.device_share_scan_invalid_title,
                getString(R.string.device_share_scan_invalid)
            ) {
                resumeBleScanning()
            }
            return
        }
        val dialog = showPanelMessageDialog(
            title = getString(R.string.device_share_accept_confirm_title),
            message = getString(R.string.device_share_accept_confirm_code_message, shareCode),
            positiveText = getString(R.string.device_share_accept_action),
            negativeText = getString(R.string.common_cancel),
            onPositive = { acceptSharedDevice(shareCode) },
            onNegative = { resumeBleScanning() }
        )
        // onNegative covers only the button. This listener also resumes scanning when the dialog
        // is cancelled by back or an outside touch.
        dialog.setOnCancelListener { resumeBleScanning() }
    }

    /**
     * A new accept cancels any earlier one. Success returns the share code and finishes the
     * screen, while failure shows the error message, or an empty string if there is none, and
     * resumes scanning when that dialog is dismissed.
     */
    private fun acceptSharedDevice(shareCode: String) {
        shareAcceptJob?.cancel()
        shareAcceptJob = lifecycleScope.launch {
            vm.setStatus(getString(R.string.device_share_accept_accepting_generic))
            shareRepo.acceptShare(shareCode, null).onSuccess {
                Toast.makeText(
                    this@BleAddDeviceActivity,
                    getString(R.string.device_share_accept_success_generic),
                    Toast.LENGTH_SHORT
                ).show()
                setResult(
                    RESULT_OK,
                    Intent().putExtra(EXTRA_RESULT_SHARE_CODE, shareCode)
                )
                finish()
            }.onFailure { error ->
                showInfoDialog(
                    R.string.device_share_accept_failed_title,
                    getString(R.string.device_share_accept_failed, error.message ?: "")
                ) {
                    resumeBleScanning()
                }
            }
        }
    }

    /**
     * Does nothing once the activity is finishing or destroyed. Otherwise it lifts the share-flow
     * suppression and resets results only when the list is empty.
     */
    fun resumeBleScanning() {
        if (isFinishing || isDestroyed) {
            return
        }
        suppressAutoScan = false
        ensureContinuousScan(resetResults = vm.devices.value.isNullOrEmpty())
    }

    private fun showInfoDialog(titleRes: Int, message: String, onDismiss: (() -> Unit)? = null) {
        val dialog = showPanelMessageDialog(
            title = getString(titleRes),
            message = message,
            positiveText = getString(R.string.common_confirm)
        )
        // A dismiss listener runs however the dialog closes, whether by the button, back or an
        // outside touch.
        if (onDismiss != null) {
            dialog.setOnDismissListener { onDismiss() }
        }
    }

    /**
     * Shows a catalog card's model as the title and its guide text as the message.
     */
    fun showGuideDialog(item: BleGuideCardItem) {
        showPanelMessageDialog(
            title = item.model,
            message = getString(item.guideMessageResId),
            positiveText = getString(R.string.common_confirm)
        )
    }

    /**
     * The radar runs while either a scan or a pairing is in progress, and it rests otherwise.
     */
    private fun updateActions() {
        val busy = vm.scanning.value == true || vm.pairing.value == true
        if (!busy) {
            stopRadarAnimation()
        } else {
            startRadarAnimation()
        }
    }

    /**
     * Does nothing if the animation is already running. The three pulses share an 1800 ms cycle
     * and start 360 ms apart, so a new ring appears every fifth of a cycle. The glow and core
     * breathe, the sweep turns once every 2200 ms at constant speed, and the dot pulses every 900
     * ms.
     */
    private fun startRadarAnimation() {
        if (radarAnimators.isNotEmpty()) {
            return
        }
        val interpolator = AccelerateDecelerateInterpolator()
        radarAnimators += listOf(
            buildPulseAnimator(binding.radarPulseOuter, 0L, 0.74f, 1.10f, interpolator),
            buildPulseAnimator(binding.radarPulseMiddle, 360L, 0.72f, 1.14f, interpolator),
            buildPulseAnimator(binding.radarPulseInner, 720L, 0.70f, 1.18f, interpolator),
            AnimatorSet().apply {
                playTogether(
                    ObjectAnimator.ofFloat(binding.radarGlow, View.ALPHA, 0.72f, 1f, 0.72f).apply {
                        duration = 1800L
                        repeatCount = ObjectAnimator.INFINITE
                        this.interpolator = interpolator
                    },
                    ObjectAnimator.ofFloat(binding.radarGlow, View.SCALE_X, 0.94f, 1.06f, 0.94f).apply {
                        duration = 1800L
                        repeatCount = ObjectAnimator.INFINITE
                        this.interpolator = interpolator
                    },
                    ObjectAnimator.ofFloat(binding.radarGlow, View.SCALE_Y, 0.94f, 1.06f, 0.94f).apply {
                        duration = 1800L
                        repeatCount = ObjectAnimator.INFINITE
                        this.interpolator = interpolator
                    },
                    ObjectAnimator.ofFloat(binding.radarCore, View.SCALE_X, 1f, 1.05f, 1f).apply {
                        duration = 1400L
                        repeatCount = ObjectAnimator.INFINITE
                        this.interpolator = interpolator
                    },
                    ObjectAnimator.ofFloat(binding.radarCore, View.SCALE_Y, 1f, 1.05f, 1f).apply {
                        duration = 1400L
                        repeatCount = ObjectAnimator.INFINITE
                        this.interpolator = interpolator
                    }
                )
            },
            ObjectAnimator.ofFloat(binding.radarSweepGroup, View.ROTATION, 0f, 360f).apply {
                duration = 2200L
                repeatCount = ObjectAnimator.INFINITE
                this.interpolator = LinearInterpolator()
            },
            AnimatorSet().apply {
                playTogether(
                    ObjectAnimator.ofFloat(binding.radarSweepDot, View.SCALE_X, 0.92f, 1.12f, 0.92f).apply {
                        duration = 900L
                        repeatCount = ObjectAnimator.INFINITE
                        this.interpolator = interpolator
                    },
                    ObjectAnimator.ofFloat(binding.radarSweepDot, View.SCALE_Y, 0.92f, 1.12f, 0.92f).apply {
                        duration = 900L
                        repeatCount = ObjectAnimator.INFINITE
                        this.interpolator = interpolator
                    }
                )
            }
        )
        radarAnimators.forEach { it.start() }
    }

    /**
     * Cancelling leaves the views at whatever frame they were on, so each view is reset to its
     * resting values. Pulses become invisible at scale 1, and the glow stays at 0.82 alpha.
     */
    private fun stopRadarAnimation() {
        radarAnimators.forEach { it.cancel() }
        radarAnimators.clear()
        binding.radarPulseOuter.alpha = 0f
        binding.radarPulseMiddle.alpha = 0f
        binding.radarPulseInner.alpha = 0f
        binding.radarPulseOuter.scaleX = 1f
        binding.radarPulseOuter.scaleY = 1f
        binding.radarPulseMiddle.scaleX = 1f
        binding.radarPulseMiddle.scaleY = 1f
        binding.radarPulseInner.scaleX = 1f
        binding.radarPulseInner.scaleY = 1f
        binding.radarGlow.alpha = 0.82f
        binding.radarGlow.scaleX = 1f
        binding.radarGlow.scaleY = 1f
        binding.radarCore.scaleX = 1f
        binding.radarCore.scaleY = 1f
        binding.radarSweepGroup.rotation = 0f
        binding.radarSweepDot.scaleX = 1f
        binding.radarSweepDot.scaleY = 1f
    }

    /**
     * Returns if the dialog is already showing, so no second one stacks on top. The dismiss
     * listener drops the reference, so the next timeout can show a new dialog.
     */
    private fun showScanTimeoutDialog() {
        val dialog = scanTimeoutDialog
        if (dialog?.isShowing == true) {
            return
        }
        val timeoutDialog = showPanelMessageDialog(
            title = getString(R.string.dialog_ble_scan_timeout_title),
            message = buildString {
                appendLine(getString(R.string.dialog_ble_scan_timeout_step_1))
                appendLine(getString(R.string.dialog_ble_scan_timeout_step_2))
                appendLine()
                append(getString(R.string.dialog_ble_scan_timeout_note))
            },
            positiveText = getString(R.string.dialog_ble_scan_timeout_continue)
        )
        timeoutDialog.setOnDismissListener { scanTimeoutDialog = null }
        scanTimeoutDialog = timeoutDialog
    }

    private fun dismissScanTimeoutDialog() {
        scanTimeoutDialog?.dismiss()
        scanTimeoutDialog = null
    }

    /**
     * Sets the start state right away so a delayed pulse stays hidden before its first frame. In
     * each cycle the alpha rises to 0.64 and falls back to 0 while the scale grows, for example
     * from 0.74 to 1.10 for the outer ring.
     */
    private fun buildPulseAnimator(
        target: View,
        startDelay: Long,
        startScale: Float,
        endScale: Float,
        interpolator: AccelerateDecelerateInterpolator
    ): AnimatorSet {
        target.alpha = 0f
        target.scaleX = startScale
        target.scaleY = startScale
        return AnimatorSet().apply {
            playTogether(
                ObjectAnimator.ofFloat(target, View.ALPHA, 0f, 0.64f, 0f).apply {
                    duration = 1800L
                    this.startDelay = startDelay
                    repeatCount = ObjectAnimator.INFINITE
                    this.interpolator = interpolator
                },
                ObjectAnimator.ofFloat(target, View.SCALE_X, startScale, endScale).apply {
                    duration = 1800L
                    this.startDelay = startDelay
                    repeatCount = ObjectAnimator.INFINITE
                    this.interpolator = interpolator
                },
                ObjectAnimator.ofFloat(target, View.SCALE_Y, startScale, endScale).apply {
                    duration = 1800L
                    this.startDelay = startDelay
                    repeatCount = ObjectAnimator.INFINITE
                    this.interpolator = interpolator
                }
            )
        }
    }

    /**
     * Searches the controller's connected BLE list for a matching channel id, or matching product
     * and device keys under either pair of property names. The first match is serialized with
     * Gson, and null is returned when nothing matches.
     */
    private fun connectedBleDeviceJson(paired: BleScannedDevice): String? {
        val manager = IotChannelController.getInstance().apply { init() }
        val channelId = paired.pairDevice.bleDevice.channelId
        return manager.connectBleDeviceList
            .firstOrNull { device ->
                device.channelId == channelId ||
                    (
                        device.productKey == paired.productKey &&
                            device.deviceKey == paired.deviceKey
                        ) ||
                    (
                        device.pk == paired.productKey &&
                            device.dk == paired.deviceKey
                        )
            }
            ?.let(gson::toJson)
    }

    /**
     * A mask of exactly 4 is always direct. Any other mask with bit 2 set, such as 6, also needs
     * activeBluetooth and isEnableBind. A mask without the bit, such as 3, goes to Wi-Fi
     * provisioning.
     */
    private fun isBluetoothDirectPath(pairDevice: QuecPairDeviceBean): Boolean {
        val capabilities = pairDevice.bleDevice.capabilitiesBitmask
        if (capabilities == BLE_CAPABILITY_BIT) {
            return true
        }
        val hasBluetoothCapability = (capabilities and BLE_CAPABILITY_BIT) == BLE_CAPABILITY_BIT
        return hasBluetoothCapability &&
            pairDevice.activeBluetooth &&
            pairDevice.bleDevice.isEnableBind
    }
}
