/*
 * Hosts the home device list. The view model loads devices, onDevicesChanged stores them in
 * rawDevices and redraws the grid, and whenever the set of channel ids changes it restarts the
 * sync that connects one SDK client per channel. Live data from those clients reaches
 * handleChannelData, which caches it and forwards it to the view model on the main thread, so the
 * next emission redraws the cards. Many fields are internal and concurrent because helper classes
 * take the activity as a parameter and touch them from coroutines and SDK threads. The keep-alive
 * loop runs only between onStart and onStop. Card order, hidden cards and display mode live in
 * DeviceCardPrefsStore, and the weather card shows stored data first and is refreshed afterwards.
 */
package com.example.a5s.ui.xml

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.location.Geocoder
import android.location.Location
import android.location.LocationManager
import android.os.Bundle
import android.os.SystemClock
import android.text.format.DateFormat
import android.util.Log
import android.view.View
import android.widget.Toast
import androidx.activity.addCallback
import androidx.activity.result.contract.ActivityResultContracts
import androidx.activity.viewModels
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.core.content.ContextCompat
import androidx.core.view.isVisible
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import com.example.a5s.R
import com.example.a5s.databinding.ActivityDeviceListBinding
import com.example.a5s.i18n.localizeBackendError
import com.example.a5s.iot.model.Device
import com.example.a5s.push.NotificationPermissionPrompt
import com.example.a5s.quec.DeviceParamsCacheStore
import com.example.a5s.quec.QuecDeviceCommandRepository
import com.example.a5s.quec.QuecDeviceRepository
import com.example.a5s.quec.QuecDeviceShareRepository
import com.example.a5s.quec.QuecTslRepository
import com.example.a5s.quec.TslCacheStore
import com.example.a5s.ui.base.BaseActivity
import com.example.a5s.ui.base.DeviceRefreshSettings
import com.example.a5s.ui.base.HomePanelModeSettings
import com.example.a5s.ui.base.LocaleManager
import com.example.a5s.ui.theme._5STheme
import com.example.a5s.widget.DeviceStatusWidgetDataBridge
import com.galrenex.app.device.iot.IotChannelController
import com.galrenex.basic.common.entity.QuecDeviceModel
import com.galrenex.sdk.iot.channel.kit.constaint.QuecIotChannelType
import com.galrenex.sdk.iot.channel.kit.model.QuecIotDataPointsModel
import com.galrenex.sdk.iot.channel.kit.v2.QuecDeviceClient
import com.galrenex.sdk.iot.channel.kit.v2.QuecDeviceClientApi
import com.google.gson.Gson
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import java.util.Date
import java.util.concurrent.ConcurrentHashMap

/**
 * The app's home: the device list (list or card mode) with the weather, statistics and help
 * cards, live values over the devices' channels, and the bottom tabs.
 */
class DeviceListActivity : BaseActivity() {

    /** Outcome of one manual panel-core-data request. */
    enum class ManualRefreshPreloadResult { REQUESTED, SKIPPED, FAILED }

    private lateinit var binding: ActivityDeviceListBinding
    private val adapter = DeviceAdapter()
    internal val vm: DeviceListViewModel by viewModels()
    internal val deviceRepo = QuecDeviceRepository()
    internal val shareRepo = QuecDeviceShareRepository()
    internal val tslRepo = QuecTslRepository()
    private val commandRepo = QuecDeviceCommandRepository()
    internal val weatherRepository = OpenMeteoWeatherRepository()
    internal val gson = Gson()
    /**
     * Lazy, so the singleton is fetched and init() runs once per activity instance, on first
     * access.
     */
    internal val channelController: IotChannelController by lazy { IotChannelController.getInstance().also { it.init() } }

    /**
     * The latest list from the view model, before hidden devices are filtered out and the order is
     * applied. Display, refresh targets and hidden-card listing all read it.
     */
    internal var rawDevices: List<Device> = emptyList()
    /**
     * The channel set of the last sync; onDevicesChanged compares against it to skip a resync when
     * only values changed.
     */
    internal var subscribedChannelIds: Set<String> = emptySet()
    /**
     * Channel id to device, merged in by every sync. onStart hands a snapshot of it to the
     * stuck-scan recovery.
     */
    internal val onlineDevicesByChannelId = ConcurrentHashMap<String, Device>()
    internal val channelsEverOnline: MutableSet<String> = ConcurrentHashMap.newKeySet()
    internal val unboundChannelIds: MutableSet<String> = ConcurrentHashMap.newKeySet()
    internal val bleOnlineChannelIds: MutableSet<String> = ConcurrentHashMap.newKeySet()
    internal val bleRecoveryTracker = BleConnectionRecoveryTracker()
    /**
     * At most one recovery job per channel: scheduling a new one cancels the previous job first.
     */
    internal val bleRecoveryJobs = ConcurrentHashMap<String, Job>()
    /**
     * Keyed by channel id, so queuing the same channel again replaces its model instead of adding
     * a second connect.
     */
    internal val pendingConnects = ConcurrentHashMap<String, QuecDeviceModel>()
    /**
     * A plain HashMap, read and written only under deviceClientRegistryLock in this class.
     */
    internal val deviceClients = HashMap<String, QuecDeviceClientApi>()
    internal val deviceClientRegistryLock = Any()
    /**
     * A single listener shared by every client, so onDestroy can remove that same instance from
     * each one.
     */
    internal val deviceClientListener: QuecDeviceClientApi.Listener = DeviceClientListener(this)
    /**
     * Stable keys of devices with a rename in flight; add returning false keeps a second rename of
     * the same device from starting.
     */
    internal val renamingDeviceKeys: MutableSet<String> = ConcurrentHashMap.newKeySet()
    /**
     * While a product key stays in this set, later requests for that product do not start another
     * TSL preload.
     */
    internal val loadingTslProducts: MutableSet<String> = ConcurrentHashMap.newKeySet()
    internal var manualRefreshPreloadJob: Job? = null
    internal var latestRefreshUiJob: Job? = null

    private var channelSyncJob: Job? = null
    private var keepAliveJob: Job? = null
    private var displayJob: Job? = null
    private var editMode = false
    /**
     * Taken from elapsedRealtime so the load duration is unaffected by clock changes.
     */
    private var loadStartedAtMillis = 0L
    /**
     * Wall-clock time of the last finished load, used for display; 0 means none has finished, and
     * updateLatestRefreshTime then shows nothing.
     */
    private var lastRefreshAtMillis = 0L
    /**
     * Compose state, so the overlay recomposes when a request is set or cleared; null means no
     * panel is shown.
     */
    private var panelOverlayRequest by mutableStateOf<DevicePanelOverlayData?>(null)

    /**
     * Ignores the result code and re-reads the stored weather on every return, unless the card is
     * hidden.
     */
    private val weatherLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
        WeatherStore.load(this)?.let { if (!DeviceCardPrefsStore.isWeatherHidden(this)) adapter.setWeatherCard(it) }
    }
    /**
     * Only a successful add forces a reload.
     */
    private val addDeviceLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        if (result.resultCode == RESULT_OK) load(force = true)
    }
    private val panelLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        // The panel answers every return with RESULT_OK: what it changed (e.g. the preferred connection mode) shows on reload.
        if (result.resultCode == RESULT_OK) load(force = true)
        // After the reload, a renamed device's name is applied at once through the view model,
        // matched by product key, device key and channel id.
        val data = result.data ?: return@registerForActivityResult
        data.getStringExtra(DeviceModelActivity.EXTRA_DEVICE_NAME)?.let { name ->
            vm.onDeviceNameUpdated(
                data.getStringExtra(DeviceModelActivity.EXTRA_PRODUCT_KEY),
                data.getStringExtra(DeviceModelActivity.EXTRA_DEVICE_KEY),
                data.getStringExtra(DeviceModelActivity.EXTRA_CHANNEL_ID),
                name,
            )
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityDeviceListBinding.inflate(layoutInflater)
        setContentView(binding.root)
        BottomNavHelper.bind(this, MainTab.DEVICES)
        setupList()
        setupButtons()
        NotificationPermissionPrompt.request(this)
        // The Compose overlay reads panelOverlayRequest. The host view is hidden only in
        // onDismissed, after the overlay's own dismissal finishes.
        binding.panelOverlay.setContent {
            _5STheme(dynamicColor = false) {
                DevicePanelExpandOverlay(
                    request = panelOverlayRequest,
                    onDismissRequest = DismissPanelOverlayCallback(this),
                    onDismissed = { binding.panelOverlay.isVisible = false },
                    onDeviceChanged = { load(force = true) },
                )
            }
        }
        // Back closes the panel overlay first, then leaves edit mode, and only when neither is
        // active does it finish the activity.
        onBackPressedDispatcher.addCallback(this) {
            when {
                panelOverlayRequest != null -> dismissPanelOverlay()
                editMode -> setEditMode(false)
                else -> finish()
            }
        }
        vm.devices.observe(this, DeviceListObserver(::onDevicesChanged))
        vm.status.observe(this, DeviceListObserver { binding.tvStatus.text = it })
        vm.loading.observe(this, DeviceListObserver(::onLoadingChanged))
        // The first load shows the spinner but is not forced.
        load(showLoading = true)
        refreshWeatherCard(force = false)
        // Runs in lifecycleScope, so the preload is cancelled when the activity is destroyed.
        lifecycleScope.launch { InitialPanelPreload(this@DeviceListActivity)() }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // An existing instance does not run onCreate again, so the new intent is stored and the
        // bottom navigation rebound here.
        setIntent(intent)
        BottomNavHelper.bind(this, MainTab.DEVICES)
    }

    override fun onStart() {
        super.onStart()
        // Without a chosen home refresh interval the keep-alive uses the detail default.
        val intervalMs = DeviceRefreshSettings.homeCardForceRefreshIntervalMs(this)
            ?: DeviceRefreshSettings.deviceDetailKeepAliveIntervalMs(this)
        // Started here and cancelled in onStop, so keep-alive traffic runs only while the screen
        // is visible.
        keepAliveJob = lifecycleScope.launch { highFrequencyKeepAlive(this@DeviceListActivity, intervalMs) }
        // A fixed copy, because the concurrent map keeps changing while recovery iterates.
        val bleEntries = onlineDevicesByChannelId.entries.toList()
        if (bleEntries.isNotEmpty()) {
            lifecycleScope.launch { BleStuckScanRecovery(this@DeviceListActivity, bleEntries).run() }
        }
    }

    override fun onStop() {
        keepAliveJob?.cancel()
        keepAliveJob = null
        super.onStop()
    }

    override fun onDestroy() {
        synchronized(deviceClientRegistryLock) {
            // Removed under the registry lock; runCatching keeps one failing client from stopping
            // the rest.
            deviceClients.values.forEach { runCatching { it.removeListener(deviceClientListener) } }
        }
        super.onDestroy()
    }

    private fun setupList() {
        // Also marks the saved mode's option in the edit panel.
        setDisplayMode(DeviceCardPrefsStore.displayMode(this))
        binding.rvDevices.layoutManager = GridLayoutManager(this, 2).apply {
            spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
                // Items the adapter reports as full span take both columns; the others sit two per
                // row.
                override fun getSpanSize(position: Int): Int = if (adapter.isFullSpan(position)) 2 else 1
            }
        }
        binding.rvDevices.adapter = adapter
        adapter.setShowEditAction(true)
        adapter.onItemClick = { device, anchor -> openDevicePanel(device, anchor) }
        adapter.onItemLongClick = ::showDeviceActions
        adapter.onRemoveClick = { device -> hideDevice(device) }
        adapter.onEditClick = { setEditMode(true) }
        adapter.onWeatherClick = { weatherLauncher.launch(Intent(this, WeatherDetailActivity::class.java)) }
        adapter.onWeatherRemoveClick = {
            DeviceCardPrefsStore.hideWeather(this)
            adapter.setWeatherCard(null)
        }
        adapter.onDeviceStatsClick = { startActivity(DeviceStatisticsActivity.intent(this)) }
        adapter.onDeviceStatsRemoveClick = {
            DeviceCardPrefsStore.hideDeviceStats(this)
            refreshDisplayedDevices(immediate = true)
        }
        adapter.onHelpCenterClick = { startActivity(Intent(this, HelpCenterActivity::class.java)) }
        adapter.onHelpCenterRemoveClick = {
            DeviceCardPrefsStore.hideHelpCenter(this)
            refreshDisplayedDevices(immediate = true)
        }
        ItemTouchHelper(object : ItemTouchHelper.SimpleCallback(
            ItemTouchHelper.UP or ItemTouchHelper.DOWN or ItemTouchHelper.LEFT or ItemTouchHelper.RIGHT, 0,
        ) {
            // Long-press drag works only in edit mode.
            override fun isLongPressDragEnabled(): Boolean = editMode

            override fun onMove(rv: RecyclerView, from: RecyclerView.ViewHolder, to: RecyclerView.ViewHolder): Boolean {
                // The adapter decides which moves are allowed; returning false makes the helper
                // reject this step.
                if (!adapter.canMoveItem(from.bindingAdapterPosition, to.bindingAdapterPosition)) return false
                adapter.moveItem(from.bindingAdapterPosition, to.bindingAdapterPosition)
                return true
            }

            // The swipe directions passed above are 0, so this is never called.
            override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) = Unit

            // Runs once when a drag ends, so both orders are saved once per drag rather than on
            // every move step.
            override fun clearView(rv: RecyclerView, viewHolder: RecyclerView.ViewHolder) {
                super.clearView(rv, viewHolder)
                DeviceCardPrefsStore.saveOrder(this@DeviceListActivity, adapter.currentItems())
                DeviceCardPrefsStore.saveStaticCardOrder(this@DeviceListActivity, adapter.currentStaticCardOrder())
            }
        }).attachToRecyclerView(binding.rvDevices)
        binding.swipeRefresh.setOnRefreshListener { manualRefresh() }
    }

    private fun setupButtons() {
        binding.btnAddDevice.setOnClickListener { addDeviceLauncher.launch(Intent(this, BleAddDeviceActivity::class.java)) }
        binding.btnAiAssistant.setOnClickListener { startActivity(Intent(this, AiAssistantActivity::class.java)) }
        binding.btnNotifications.setOnClickListener { startActivity(Intent(this, MessageCenterActivity::class.java)) }
        binding.btnRefresh.setOnClickListener { manualRefresh() }
        binding.btnAddCard.setOnClickListener { showHiddenCards() }
        binding.btnDone.setOnClickListener { setEditMode(false) }
        val modeSetting = binding.layoutDisplayModeSetting
        modeSetting.optionListDisplay.setOnClickListener { setDisplayMode(DeviceDisplayMode.LIST) }
        modeSetting.optionCardDisplay.setOnClickListener { setDisplayMode(DeviceDisplayMode.CARD) }
        // Applies the normal-mode visibility of the edit controls at startup.
        setEditMode(false)
    }

    private fun setDisplayMode(mode: DeviceDisplayMode) {
        // The mode is persisted before the adapter and the two options are updated.
        DeviceCardPrefsStore.saveDisplayMode(this, mode)
        adapter.setDisplayMode(mode)
        binding.layoutDisplayModeSetting.optionListDisplay.isSelected = mode == DeviceDisplayMode.LIST
        binding.layoutDisplayModeSetting.optionCardDisplay.isSelected = mode == DeviceDisplayMode.CARD
    }

    private fun setEditMode(enabled: Boolean) {
        editMode = enabled
        adapter.setEditMode(enabled)
        // While editing, the per-card edit action is hidden, since the Done button leaves edit
        // mode.
        adapter.setShowEditAction(!enabled)
        binding.btnDone.isVisible = enabled
        binding.btnAddCard.isVisible = enabled
        binding.layoutDisplayModeSetting.root.isVisible = enabled
        // Pull-to-refresh is disabled while editing so vertical drags reorder cards instead.
        binding.swipeRefresh.isEnabled = !enabled
    }

    /** Loads the list: the guest's local BLE devices, or the signed-in account's devices. */
    internal fun load(force: Boolean = false, showLoading: Boolean = false) {
        // Recorded even when no load runs for lack of a session; onLoadingChanged measures from
        // it.
        loadStartedAtMillis = SystemClock.elapsedRealtime()
        if (showLoading) binding.swipeRefresh.isRefreshing = true
        val region = SessionStore.region
        val token = SessionStore.token
        when {
            // Guest mode wins over any stored session.
            SessionStore.isGuestMode() -> vm.loadGuestDevices(force)
            // A remote load needs both the region and the token; the mock flag is passed through.
            region != null && token != null -> vm.loadDevices(region, token.accessToken, SessionStore.useMock, force)
            else -> {
                binding.tvStatus.setText(R.string.device_status_login_required)
                binding.swipeRefresh.isRefreshing = false
            }
        }
    }

    private fun onDevicesChanged(devices: List<Device>) {
        rawDevices = devices
        refreshDisplayedDevices()
        // Devices with neither a channel id nor both keys have no channel and are left out of the
        // set.
        val channelIds = devices.mapNotNull { channelIdOf(it) }.toSet()
        // A resync happens only when the set changes. A value update keeps the set equal, while
        // adding or removing a device changes it.
        if (channelIds != subscribedChannelIds) syncOnlineDeviceChannels(devices, true)
    }

    private fun onLoadingChanged(loading: Boolean) {
        // Only the end of a load acts; the start is handled by whoever set the spinner.
        if (loading) return
        binding.swipeRefresh.isRefreshing = false
        lastRefreshAtMillis = System.currentTimeMillis()
        latestRefreshUiJob?.cancel()
        latestRefreshUiJob = lifecycleScope.launch {
            // Receives the elapsed load time measured from loadStartedAtMillis.
            latestRefreshTimeUpdate(this@DeviceListActivity, SystemClock.elapsedRealtime() - loadStartedAtMillis)
        }
        // Computed from rawDevices at the moment loading ends; a device counts when any of its
        // online flags is set.
        val activeDevices = rawDevices.filter { isDeviceKnownOnlineForKeepAlive(it) }
        lifecycleScope.launch { DeviceBackgroundPrep(this@DeviceListActivity, activeDevices).run() }
    }

    /**
     * Records the channel set, then starts the channels of [devices] in the background; a newer
     * call replaces a sync still running.
     */
    internal fun syncOnlineDeviceChannels(devices: List<Device>, refreshStates: Boolean) {
        // When two devices share a channel id, toMap keeps the later one.
        val byChannel = devices.mapNotNull { device -> channelIdOf(device)?.let { it to device } }.toMap()
        onlineDevicesByChannelId.putAll(byChannel)
        subscribedChannelIds = byChannel.keys
        // Cancelling first keeps at most one sync running; the old one stops at its next
        // suspension point.
        channelSyncJob?.cancel()
        // The three-argument overload does the connecting; this one only records state and owns
        // the job.
        channelSyncJob = lifecycleScope.launch { syncOnlineDeviceChannels(devices, byChannel.keys, refreshStates) }
    }

    internal suspend fun waitForChannelSyncToSettle() {
        // Waits only on the sync that is current at call time; with none, it returns at once.
        channelSyncJob?.let { waitForChannelSyncToSettle(it) }
    }

    /**
     * Shows the visible devices in their saved order with the static cards; a non-immediate
     * refresh is coalesced with others that follow within a short time.
     */
    internal fun refreshDisplayedDevices(promoteLocalBlePlaceholder: Boolean = false, immediate: Boolean = false) {
        // Every call drops any pending delayed submit.
        displayJob?.cancel()
        if (immediate || promoteLocalBlePlaceholder) {
            displayJob = null
            // An immediate or placeholder-promoting call submits synchronously.
            submitDisplayedDevices()
        } else {
            // Three non-immediate calls within 120 ms produce a single submit, 120 ms after the
            // last call.
            displayJob = lifecycleScope.launch {
                delay(DISPLAY_COALESCE_MS)
                submitDisplayedDevices()
            }
        }
    }

    private fun submitDisplayedDevices() {
        // Hidden devices are removed before the saved order is applied, so the order covers
        // visible devices only.
        val visible = DeviceCardPrefsStore.applyOrder(rawDevices.filterNot { DeviceCardPrefsStore.isHidden(this, it) }, this)
        adapter.setStaticCardOrder(DeviceCardPrefsStore.staticCardOrder(this))
        adapter.setDeviceStatsCard(
            if (DeviceCardPrefsStore.isDeviceStatsHidden(this)) {
                null
            } else {
                // Stats count visible devices only. With 5 visible and 3 online, the summary is
                // formatted with 5 and 3, and statsCapableCount counts the cloud-backed ones.
                val online = visible.count { it.online }
                DeviceStatsCardData(
                    title = getString(R.string.device_list_stats_title),
                    summary = getString(R.string.device_list_stats_summary, visible.size, online),
                    totalCount = visible.size,
                    onlineCount = online,
                    statsCapableCount = visible.count { it.isCloudBacked },
                )
            },
        )
        adapter.setHelpCenterCardVisible(!DeviceCardPrefsStore.isHelpCenterHidden(this))
        // The list is submitted last, after the static cards are configured.
        adapter.submitList(visible)
    }

    private fun manualRefresh() {
        binding.manualRefreshOverlay.isVisible = true
        binding.progressManualRefresh.isVisible = true
        load(force = true, showLoading = true)
        refreshWeatherCard(force = true)
        // Targets come from the list as it was before this refresh, since load only starts the
        // request.
        val targets = rawDevices.filter { isDeviceKnownOnlineForKeepAlive(it) }
        // Stored so awaitManualRefreshPreload can wait on it. runCatching lets the job complete
        // normally even when the preload throws.
        manualRefreshPreloadJob = lifecycleScope.launch {
            runCatching { PanelChunkedPreload(targets, this@DeviceListActivity, "deviceHomeManualRefresh", true)() }
        }
        lifecycleScope.launch {
            awaitManualRefreshPreload(this@DeviceListActivity)
            // Passes the 300 ms minimum, so the overlay does not just flash on a fast refresh.
            hideManualRefreshOverlayAfter(this@DeviceListActivity, MANUAL_REFRESH_OVERLAY_MIN_MS)
        }
    }

    internal fun hideManualRefreshOverlay(animate: Boolean) {
        if (animate) {
            // Fades out, then hides and resets alpha to 1 so the next show starts opaque.
            binding.manualRefreshOverlay.animate().alpha(0f).withEndAction {
                binding.manualRefreshOverlay.isVisible = false
                binding.manualRefreshOverlay.alpha = 1f
            }
        } else {
            binding.manualRefreshOverlay.isVisible = false
        }
        // The progress and the spinner stop at once, without waiting for the fade.
        binding.progressManualRefresh.isVisible = false
        binding.swipeRefresh.isRefreshing = false
    }

    internal fun updateLatestRefreshTime() {
        if (lastRefreshAtMillis <= 0L) return
        binding.tvLatestRefresh.text = getString(
            R.string.device_data_updated_at,
            DateFormat.getTimeFormat(this).format(Date(lastRefreshAtMillis)),
        )
    }

    /** Reads channel states, refreshes the list's online flags and preloads the online devices. */
    internal fun triggerDeviceHomeRefresh(source: String) {
        // The ids are copied before launching, so a sync during the refresh does not change this
        // run.
        val ids = subscribedChannelIds.toList()
        lifecycleScope.launch {
            val states = loadChannelStates(this@DeviceListActivity, ids)
            vm.onChannelStatesRefreshed(states)
            // A state above 0 counts as online, and a channel missing from the result counts as 0.
            val online = rawDevices.filter { (states[channelIdOf(it)] ?: 0) > 0 }
            preloadOnlineDevices(this@DeviceListActivity, online, source, states)
            // Devices whose channel is still down are queued for another connect.
            rawDevices.filter { (states[channelIdOf(it)] ?: 0) == 0 }
                .mapNotNull { toChannelDeviceModel(it) }
                .forEach { pendingConnects[it.channelId] = it }
            // Connects are flushed only after every offline channel has been queued.
            flushPendingConnects()
        }
    }

    internal fun preloadPanelCoreDataForDevices(devices: List<Device>, force: Boolean) {
        // An empty list launches no coroutine.
        if (devices.isEmpty()) return
        lifecycleScope.launch {
            runCatching { PanelChunkedPreload(devices, this@DeviceListActivity, "deviceHomePreload", force)() }
        }
    }

    internal suspend fun preloadPanelCoreDataForDevicesBatched(
        devices: List<Device>,
        source: String,
        allowWifiOnlineControlProbe: Boolean,
        refreshedStates: Map<String, Int>,
    ) {
        // A device counts when its refreshed state is online, or, with the probe allowed, when it
        // is provisioned for Wi-Fi.
        val targets = devices.filter {
            (refreshedStates[channelIdOf(it)] ?: 0) > 0 || (allowWifiOnlineControlProbe && it.wifiProvisioned)
        }
        runCatching { PanelChunkedPreload(targets, this, source, false)() }
    }

    /** Makes sure the product's TSL is loaded, then asks the device for its current properties. */
    internal suspend fun requestManualPanelCoreData(device: Device, source: String, force: Boolean): ManualRefreshPreloadResult {
        // A device without a product key or channel is skipped, not counted as a failure.
        val productKey = device.productKey?.takeIf { it.isNotBlank() } ?: return ManualRefreshPreloadResult.SKIPPED
        val channelId = channelIdOf(device) ?: return ManualRefreshPreloadResult.SKIPPED
        // Only the first request for a product starts the metadata preload. A later call finds the
        // key already present and relies on the cache, giving FAILED while the cache is still
        // empty.
        if (loadingTslProducts.add(productKey)) preloadRealtimeMetadata(this, productKey)
        val tsl = TslCacheStore.get(productKey) ?: return ManualRefreshPreloadResult.FAILED
        val result = commandRepo.readCurrentProperties(channelId, tsl, force = force)
        // Only the last 6 characters of the channel id are logged.
        Log.d(TAG, "panel core data source=$source channel=${channelId.takeLast(6)} ok=${result.isSuccess}")
        return if (result.isSuccess) ManualRefreshPreloadResult.REQUESTED else ManualRefreshPreloadResult.FAILED
    }

    internal fun ensureHighFrequencyReportingForDevices(devices: List<Device>, force: Boolean, because: String) {
        // One coroutine per device; devices missing either key are skipped, while a null channel
        // id is passed as is.
        devices.forEach { device ->
            val productKey = device.productKey?.takeIf { it.isNotBlank() } ?: return@forEach
            val deviceKey = device.deviceKey?.takeIf { it.isNotBlank() } ?: return@forEach
            lifecycleScope.launch {
                val result = commandRepo.enableHighFrequencyReporting(
                    productKey = productKey,
                    deviceKey = deviceKey,
                    channelId = channelIdOf(device),
                    cachedTsl = TslCacheStore.get(productKey),
                    force = force,
                )
                Log.d(TAG, "high frequency reporting because=$because ok=${result.isSuccess}")
            }
        }
    }

    internal fun isDeviceKnownOnlineForKeepAlive(device: Device): Boolean =
        device.online || device.networkOnline || device.bleOnline

    /** Only devices with a cloud identity keep their channel reporting alive. */
    internal fun shouldKeepChannelAlive(device: Device): Boolean =
        device.isCloudBacked && deviceIdentityKey(device.productKey, device.deviceKey) != null

    internal fun handleChannelData(channelId: String, channelType: QuecIotChannelType, dps: QuecIotDataPointsModel) {
        // Data for a channel being deleted is dropped before caching, so a removed device's values
        // neither reappear nor reach the list.
        if (DeviceDeletionCoordinator.isDeleting(channelId)) return
        // The unchecked cast holds because filterValues has just removed every null value.
        @Suppress("UNCHECKED_CAST")
        val params = with(DeviceStatusWidgetDataBridge) { dps.toWidgetParamsMap(null, dps.pk.orEmpty()) }
            .filterValues { it != null } as Map<String, Any>
        // The cache keeps the values for the next list load, which reads them back.
        val productKey = dps.pk?.takeIf { it.isNotBlank() }
        val deviceKey = dps.dk?.takeIf { it.isNotBlank() }
        // Caching needs both keys, but the view model update below is sent either way.
        if (productKey != null && deviceKey != null) DeviceParamsCacheStore.mergeReceived(productKey, deviceKey, params)
        // The SDK calls back on its own threads; the view model takes updates on the main thread.
        runOnUiThread { vm.onDeviceParamsUpdated(channelId, channelType.getVal(), dps.pk, dps.dk, params) }
    }

    internal fun scheduleBleConnectionRecovery(channelId: String, failedModel: QuecDeviceModel, retryNumber: Int) {
        // Any recovery already scheduled for this channel is removed and cancelled before the new
        // one starts.
        bleRecoveryJobs.remove(channelId)?.cancel()
        bleRecoveryJobs[channelId] = lifecycleScope.launch {
            BleConnectionRecoveryJob(channelId, this@DeviceListActivity, retryNumber, failedModel).run()
            // A job that runs to the end removes its own entry.
            bleRecoveryJobs.remove(channelId)
        }
    }

    internal fun processConnectBatch(batch: Map<String, QuecDeviceModel>) {
        // Each model is connected in turn; the deletion check happens per channel inside.
        batch.values.forEach { connectSingleDeviceClient(it) }
    }

    /** Registers one client per channel with the shared listener, then connects it. */
    internal fun connectSingleDeviceClient(model: QuecDeviceModel) {
        val channelId = model.channelId
        // Channels being deleted get no client.
        if (DeviceDeletionCoordinator.isDeleting(channelId)) return
        // Lookup-or-create runs under the lock, so two concurrent calls cannot create two clients
        // for one channel. connect runs outside the lock.
        val client = synchronized(deviceClientRegistryLock) {
            deviceClients[channelId] ?: QuecDeviceClient.initWithDevice(model).also {
                it.addListener(deviceClientListener)
                deviceClients[channelId] = it
            }
        }
        // A failed connect is only logged, and the client stays registered, so the next call
        // reuses it.
        runCatching { client.connect() }
            .onFailure { Log.w(TAG, "connect failed channel=${channelId.takeLast(6)}", it) }
    }

    /** The SDK model of a device: its stored cloud JSON, else a model from its keys. */
    internal fun toChannelDeviceModel(device: Device): QuecDeviceModel? {
        val productKey = device.productKey?.takeIf { it.isNotBlank() } ?: return null
        val deviceKey = device.deviceKey?.takeIf { it.isNotBlank() } ?: return null
        // JSON that fails to parse falls back to an empty model instead of failing the device.
        val model = device.rawDeviceJson
            ?.let { runCatching { gson.fromJson(it, QuecDeviceModel::class.java) }.getOrNull() }
            ?: QuecDeviceModel()
        // The keys always come from the device, overriding whatever the JSON held.
        model.productKey = productKey
        model.deviceKey = deviceKey
        // The device's name is used only when the model has none.
        if (model.deviceName.isNullOrBlank()) model.deviceName = device.name
        // When the policy selects BLE, the channel type is overridden; otherwise the parsed type
        // is kept.
        if (DeviceConnectionPolicy.shouldUseBleOnHome(device, model)) {
            model.channelType = DeviceConnectionPolicy.BLE_CHANNEL_TYPE
        }
        return model
    }

    internal fun setChannelIdCompat(model: QuecDeviceModel, channelId: String) = setFieldCompat(model, "channelId", channelId)

    internal fun setMacCompat(model: QuecDeviceModel, mac: String?) = setFieldCompat(model, "mac", mac)

    /** SDK versions differ in these fields; one without the field is left as it is. */
    private fun setFieldCompat(model: QuecDeviceModel, name: String, value: Any?) {
        runCatching {
            // getDeclaredField sees only QuecDeviceModel's own fields, not inherited ones. A
            // missing field throws, and runCatching swallows it.
            QuecDeviceModel::class.java.getDeclaredField(name).apply { isAccessible = true }.set(model, value)
        }
    }

    /**
     * For example, "pk1" and "dk9" give "pk1_dk9"; a blank or null key gives null.
     */
    internal fun deviceIdentityKey(productKey: String?, deviceKey: String?): String? {
        val pk = productKey?.takeIf { it.isNotBlank() } ?: return null
        val dk = deviceKey?.takeIf { it.isNotBlank() } ?: return null
        return "${pk}_$dk"
    }

    /**
     * A non-blank channel id wins; otherwise the identity key is used, and null when neither
     * exists.
     */
    private fun channelIdOf(device: Device): String? =
        device.channelId?.takeIf { it.isNotBlank() } ?: deviceIdentityKey(device.productKey, device.deviceKey)

    /** Keeps a rename made on the home in the local stores and in the shown list. */
    internal fun persistDeviceNameLocally(device: Device, renamed: String) {
        val productKey = device.productKey.orEmpty()
        val deviceKey = device.deviceKey.orEmpty()
        // The local store is updated only for a device already in it; the view model is told in
        // every case.
        LocalBleDeviceStore.get(productKey, deviceKey)?.let { LocalBleDeviceStore.upsert(it.copy(name = renamed)) }
        vm.onDeviceNameUpdated(device.productKey, device.deviceKey, device.channelId, renamed)
    }

    private fun showDeviceActions(device: Device) {
        val options = listOf(
            PanelDialogOption(getString(R.string.device_list_action_rename)),
            PanelDialogOption(getString(R.string.device_list_action_hide)),
            PanelDialogOption(getString(R.string.common_delete), destructive = true),
            PanelDialogOption(getString(R.string.home_edit)),
        )
        // The index follows the order of the options above, so reordering that list requires
        // changing these branches too.
        showPanelActionDialog(title = device.name, options = options) { index ->
            when (index) {
                0 -> promptRename(device)
                1 -> hideDevice(device)
                2 -> confirmDelete(device)
                3 -> setEditMode(true)
            }
        }
    }

    private fun promptRename(device: Device) {
        val identityKey = DeviceCardPrefsStore.stableKey(device)
        showPanelInputDialog(
            title = getString(R.string.device_settings_device_name),
            initialValue = device.name,
        ) { input ->
            val renamed = input.trim()
            // Blank input returns false and renames nothing.
            if (renamed.isEmpty()) return@showPanelInputDialog false
            // An unchanged name, or a device already being renamed, returns true without starting
            // another rename.
            if (renamed != device.name && renamingDeviceKeys.add(identityKey)) {
                lifecycleScope.launch { applyDeviceRename(device, renamed, identityKey) }
            }
            true
        }
    }

    private fun hideDevice(device: Device) {
        DeviceCardPrefsStore.hide(this, device)
        // Redraws immediately instead of waiting for the coalesce delay.
        refreshDisplayedDevices(immediate = true)
    }

    private fun confirmDelete(device: Device) {
        showPanelMessageDialog(
            title = getString(R.string.common_delete),
            message = getString(R.string.device_list_delete_confirm, device.name),
            negativeText = getString(R.string.common_cancel),
            destructivePositive = true,
        ) {
            // Falls back to the stable key when the device has no channel id, so the coordinator
            // always gets an id.
            val channelId = channelIdOf(device) ?: DeviceCardPrefsStore.stableKey(device)
            // When a deletion of this id is already running, the confirm does nothing.
            if (!DeviceDeletionCoordinator.tryBegin(channelId)) return@showPanelMessageDialog
            lifecycleScope.launch {
                // The deletion is local only for a local BLE device with no cloud record.
                deleteDevice(
                    device = device,
                    deleteLocalOnly = device.isLocalBleOnly && !device.isCloudBacked,
                    productKey = device.productKey.orEmpty(),
                    deviceKey = device.deviceKey.orEmpty(),
                    resolvedChannelId = channelId,
                )
            }
        }
    }

    /** Lists the hidden cards and devices; picking one shows it again. */
    private fun showHiddenCards() {
        val context: Context = this
        val entries = buildList {
            // Restoring the weather also reloads it, because its card was cleared when it was
            // hidden.
            if (DeviceCardPrefsStore.isWeatherHidden(context)) {
                add(HiddenEntry(getString(R.string.weather_title)) {
                    DeviceCardPrefsStore.restoreWeather(context)
                    refreshWeatherCard(force = false)
                })
            }
            if (DeviceCardPrefsStore.isDeviceStatsHidden(context)) {
                add(HiddenEntry(getString(R.string.device_list_stats_title)) { DeviceCardPrefsStore.restoreDeviceStats(context) })
            }
            if (DeviceCardPrefsStore.isHelpCenterHidden(context)) {
                add(HiddenEntry(getString(R.string.mine_help_center)) { DeviceCardPrefsStore.restoreHelpCenter(context) })
            }
            rawDevices.filter { DeviceCardPrefsStore.isHidden(context, it) }.forEach { device ->
                add(HiddenEntry(device.name) { DeviceCardPrefsStore.restore(context, device) })
            }
        }
        // With nothing hidden, a toast is shown instead of an empty dialog.
        if (entries.isEmpty()) {
            Toast.makeText(this, R.string.device_list_nothing_hidden, Toast.LENGTH_SHORT).show()
            return
        }
        // Options are built from entries in the same order, so the index maps straight back.
        showPanelActionDialog(title = getString(R.string.home_add_card), options = entries.map { PanelDialogOption(it.label) }) { index ->
            entries[index].restore()
            refreshDisplayedDevices(immediate = true)
        }
    }

    private fun openDevicePanel(device: Device, anchor: View) {
        // Taps are ignored in edit mode so dragging cannot open a panel.
        if (editMode) return
        // The panel shows this text as the card's connection; null shows Wi-Fi (or offline).
        val connectionType = getString(R.string.device_settings_connection_ble_direct)
            .takeIf { device.isLocalBleOnly || device.bleOnline && !device.networkOnline }
        // The overlay panel replaces the detail activity when enabled.
        if (HomePanelModeSettings.isEnabled(this)) {
            // The card's position in the window is passed as the overlay's origin.
            val location = IntArray(2).also { anchor.getLocationInWindow(it) }
            panelOverlayRequest = DevicePanelOverlayData(
                instanceId = SystemClock.elapsedRealtimeNanos(),
                deviceName = device.name,
                productKey = device.productKey.orEmpty(),
                deviceKey = device.deviceKey.orEmpty(),
                channelId = device.channelId,
                deviceModelJson = device.rawDeviceJson,
                paramsJson = gson.toJson(device.params),
                isOnline = device.online,
                lastUpdateMillis = device.lastParamsUpdateMillis,
                connectionType = connectionType,
                isLocalBleOnly = device.isLocalBleOnly,
                isCloudBacked = device.isCloudBacked,
                wifiProvisioned = device.wifiProvisioned,
                supportsWifiProvisioning = device.supportsWifiProvisioning,
                preferredTransport = device.preferredTransport,
                bleAddress = device.bleAddress,
                pairDeviceJson = device.pairDeviceJson,
                originLeftPx = location[0].toFloat(),
                originTopPx = location[1].toFloat(),
                originWidthPx = anchor.width.toFloat(),
                originHeightPx = anchor.height.toFloat(),
            )
            binding.panelOverlay.isVisible = true
            return
        }
        // The launch goes through panelLauncher so the result handler can reload and apply a
        // rename.
        panelLauncher.launch(
            Intent(this, DeviceModelActivity::class.java)
                .putExtra(DeviceModelActivity.EXTRA_DEVICE_NAME, device.name)
                .putExtra(DeviceModelActivity.EXTRA_PRODUCT_KEY, device.productKey)
                .putExtra(DeviceModelActivity.EXTRA_DEVICE_KEY, device.deviceKey)
                .putExtra(DeviceModelActivity.EXTRA_CHANNEL_ID, device.channelId)
                .putExtra(DeviceModelActivity.EXTRA_DEVICE_MODEL_JSON, device.rawDeviceJson)
                .putExtra(DeviceModelActivity.EXTRA_DEVICE_PARAMS_JSON, gson.toJson(device.params))
                .putExtra(DeviceModelActivity.EXTRA_DEVICE_ONLINE, device.online)
                .putExtra(DeviceModelActivity.EXTRA_DEVICE_WIFI_ONLINE, device.wifiOnline)
                .putExtra(DeviceModelActivity.EXTRA_DEVICE_WS_ONLINE, device.wsOnline)
                .putExtra(DeviceModelActivity.EXTRA_DEVICE_BLE_ONLINE, device.bleOnline)
                .putExtra(DeviceModelActivity.EXTRA_LAST_UPDATE_MILLIS, device.lastParamsUpdateMillis ?: 0L)
                .putExtra(DeviceModelActivity.EXTRA_CONNECTION_TYPE, connectionType)
                .putExtra(DeviceModelActivity.EXTRA_IS_LOCAL_BLE_ONLY, device.isLocalBleOnly)
                .putExtra(DeviceModelActivity.EXTRA_IS_CLOUD_BACKED, device.isCloudBacked)
                .putExtra(DeviceModelActivity.EXTRA_WIFI_PROVISIONED, device.wifiProvisioned)
                .putExtra(DeviceModelActivity.EXTRA_SUPPORTS_WIFI_PROVISIONING, device.supportsWifiProvisioning)
                .putExtra(DeviceModelActivity.EXTRA_PREFERRED_TRANSPORT, device.preferredTransport.name)
                .putExtra(DeviceModelActivity.EXTRA_BLE_ADDRESS, device.bleAddress)
                .putExtra(DeviceModelActivity.EXTRA_PAIR_DEVICE_JSON, device.pairDeviceJson)
                .putExtra(DeviceModelActivity.EXTRA_PERF_NAV_STARTED_AT, SystemClock.elapsedRealtime()),
        )
    }

    internal fun dismissPanelOverlay() {
        // Clearing the request lets the overlay run its dismissal; the host view is hidden later
        // in onDismissed.
        panelOverlayRequest = null
    }

    /** Shows the stored weather at once, then loads it for the saved or last known location. */
    private fun refreshWeatherCard(force: Boolean) {
        // A hidden card is cleared and nothing is loaded.
        if (DeviceCardPrefsStore.isWeatherHidden(this)) {
            adapter.setWeatherCard(null)
            return
        }
        val cached = WeatherStore.load(this)
        // A placeholder fills the card when nothing is stored yet.
        adapter.setWeatherCard(cached ?: WeatherStore.placeholder(this, getString(R.string.weather_current_location_default)))
        val saved = WeatherLocationStore.get(this)
        if (saved != null) {
            // A saved location wins over the device's location, and the loading placeholder is
            // shown only when nothing was cached.
            loadWeatherFor(saved.latitude, saved.longitude, saved.name, cached == null, force)
            return
        }
        // Without permission or a fix, the cached card or placeholder stays as it is.
        val location = lastKnownLocation() ?: return
        lifecycleScope.launch { refreshWeather(this@DeviceListActivity, location, force) }
    }

    internal fun loadWeatherFor(latitude: Double, longitude: Double, locationName: String, showLoading: Boolean, force: Boolean) {
        // An unforced call loads nothing while the stored weather is under 30 minutes old.
        if (!force && WeatherStore.isFresh(this, WEATHER_MAX_AGE_MS)) return
        if (showLoading) adapter.setWeatherCard(WeatherStore.placeholder(this, locationName))
        lifecycleScope.launch {
            LoadWeatherResult(this@DeviceListActivity, latitude, longitude, locationName)()
                .onSuccess { data ->
                    WeatherStore.save(this@DeviceListActivity, data)
                    // Hidden is checked again because the user may have hidden the card while the
                    // load ran.
                    if (!DeviceCardPrefsStore.isWeatherHidden(this@DeviceListActivity)) adapter.setWeatherCard(data)
                }
                .onFailure { Log.w(TAG, "weather load failed: ${it.message}") }
        }
    }

    /**
     * Uses the app's chosen locale, and falls back from locality to the sub-admin area to the
     * admin area. Any error or empty result gives the default name.
     */
    internal fun resolveLocationName(latitude: Double, longitude: Double): String = runCatching {
        @Suppress("DEPRECATION")
        Geocoder(this, LocaleManager.currentLocale(this)).getFromLocation(latitude, longitude, 1)
            ?.firstOrNull()
            ?.let { it.locality ?: it.subAdminArea ?: it.adminArea }
    }.getOrNull() ?: getString(R.string.weather_location_current)

    @SuppressLint("MissingPermission")
    private fun lastKnownLocation(): Location? {
        // Only coarse location is checked, and that check is what the lint suppression above
        // relies on.
        val granted = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) ==
            PackageManager.PERMISSION_GRANTED
        if (!granted) return null
        val manager = getSystemService(LocationManager::class.java) ?: return null
        return runCatching {
            // The network provider is tried first, then GPS; runCatching turns any provider error
            // into null.
            manager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER)
                ?: manager.getLastKnownLocation(LocationManager.GPS_PROVIDER)
        }.getOrNull()
    }

    private companion object {
        const val TAG = "DeviceListActivity"
        /**
         * The window in which non-immediate display refreshes are merged.
         */
        const val DISPLAY_COALESCE_MS = 120L
        /**
         * The least time the manual-refresh overlay stays up.
         */
        const val MANUAL_REFRESH_OVERLAY_MIN_MS = 300L
        /**
         * 30 × 60,000 ms = 1,800,000 ms, that is 30 minutes.
         */
        const val WEATHER_MAX_AGE_MS = 30 * 60_000L
    }
}

/** Same device: both keys equal when both have them, else the same channel id or id. */
internal fun Device.sameDevice(other: Device): Boolean =
    if (!productKey.isNullOrBlank() && !deviceKey.isNullOrBlank()) {
        // Only this device's keys are checked for presence. When it has both, the other must carry
        // the same two, so another device without keys never matches. Without both keys, an equal
        // non-blank channel id or an equal id decides.
        productKey == other.productKey && deviceKey == other.deviceKey
    } else {
        (!channelId.isNullOrBlank() && channelId == other.channelId) || id == other.id
    }

/** The error text to show for a failed setting update, in words (localizeBackendError), or [fallback] when it has none. */
internal fun friendlySettingUpdateError(context: Context, message: String?, fallback: String): String =
    message?.takeIf { it.isNotBlank() }?.let { localizeBackendError(context, it) } ?: fallback
