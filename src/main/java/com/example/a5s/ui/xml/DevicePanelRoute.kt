/*
 * Runs one device's control panel in Compose. DevicePanelRoute holds all screen state and merges
 * three sources into one parameter map: cached values, cloud attributes and live channel reports.
 * A destination value picks the screen to draw. A listener buffers channel reports, and a loop
 * moves them into the map every 500 ms; cloud attributes are fetched again whenever refreshVersion
 * changes. Every write goes through writeSetting, which marks the code pending, sends it and then
 * shows the written value for LOCAL_WRITE_HOLD_MS. The functions below handle toggles, value
 * edits, LEDs, sharing, refresh and deletion, using state objects that the route creates and
 * passes in.
 */
package com.example.a5s.ui.xml

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.util.Log
import android.widget.Toast
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.example.a5s.R
import com.example.a5s.i18n.AppText
import com.example.a5s.i18n.localizeBackendError
import com.example.a5s.iot.model.PreferredTransport
import com.example.a5s.quec.CachedTsl
import com.example.a5s.quec.DeviceParamsCacheStore
import com.example.a5s.quec.DeviceShareCodeResult
import com.example.a5s.quec.DeviceShareUserRecord
import com.example.a5s.quec.QuecDeviceCommandRepository
import com.example.a5s.quec.QuecDeviceRepository
import com.example.a5s.quec.QuecDeviceShareRepository
import com.example.a5s.quec.QuecDeviceStatisticsRepository
import com.example.a5s.quec.QuecTslRepository
import com.example.a5s.quec.TslCacheStore
import com.example.a5s.ui.base.BaseActivity
import com.example.a5s.ui.main.DashboardLedMode
import com.example.a5s.ui.main.DashboardScreen
import com.example.a5s.ui.main.DEVICE_SETTING_CODE_SHOW_TOTAL_POWER
import com.example.a5s.ui.main.DevicePreferenceStore
import com.example.a5s.ui.main.EnergyDetailKind
import com.example.a5s.ui.main.DevicePropertiesRoute
import com.example.a5s.ui.main.ECharger1200DashboardScreen
import com.example.a5s.ui.main.Fd300LfpDashboardScreen
import com.example.a5s.ui.main.Fd300LfpDetailAnchor
import com.example.a5s.ui.main.Fd300LfpDetailScreen
import com.example.a5s.ui.main.PanelTopBar
import com.example.a5s.ui.main.PvCurvePanel
import com.example.a5s.ui.main.PvDcDetailScreen
import com.example.a5s.ui.main.PvSummarySettingsStore
import com.example.a5s.ui.main.SettingEditor
import com.example.a5s.ui.main.SettingsItem
import com.example.a5s.ui.main.toggleTargetRawValue
import com.example.a5s.ui.main.TextInputSettingDialog
import com.example.a5s.ui.main.SliderSettingDialog
import com.example.a5s.ui.main.SettingOptionsDialog
import com.example.a5s.ui.main.ShareDurationOption
import com.example.a5s.ui.main.V3000StatisticsScreen
import com.example.a5s.ui.main.buildAcInputDetailState
import com.example.a5s.ui.main.buildAcOutputDetailState
import com.example.a5s.ui.main.buildDashboardState
import com.example.a5s.ui.main.buildDcOutputDetailState
import com.example.a5s.ui.main.buildDeviceInfoState
import com.example.a5s.ui.main.buildECharger1200DashboardState
import com.example.a5s.ui.main.buildFd300LfpDashboardState
import com.example.a5s.ui.main.buildFd300LfpDetailState
import com.example.a5s.ui.main.buildPropertiesState
import com.example.a5s.ui.main.buildPvDcDetailState
import com.example.a5s.ui.main.buildSettingsState
import com.example.a5s.ui.main.buildV3000StatisticsState
import com.example.a5s.ui.main.resolveDashboardLedModeCode
import com.example.a5s.ui.main.resolveDashboardLedModeValue
import com.example.a5s.ui.main.resolveDashboardLedOffValue
import com.example.a5s.ui.main.rememberPvCurveStateHolder
import com.example.a5s.ui.main.rememberPvCurveStrings
import com.example.a5s.ui.main.resolveDashboardLedPowerCode
import com.example.a5s.ui.main.usesECharger1200Template
import com.example.a5s.ui.main.usesFd300LfpTemplate
import com.example.a5s.ui.main.usesV3000Template
import com.example.a5s.ui.theme.FiveSTheme
import com.example.a5s.widget.DeviceStatusWidgetDataBridge
import com.galrenex.app.device.iot.IotChannelController
import com.galrenex.basic.common.entity.QuecDeviceModel
import com.galrenex.sdk.iot.channel.kit.constaint.QuecIotChannelType
import com.galrenex.sdk.iot.channel.kit.constaint.QuecIotDataSendMode
import com.galrenex.sdk.iot.channel.kit.model.QuecIotDataPointsModel
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

/**
 * The log tag for every warning in this file: failed attribute fetches, failed writes and failed
 * high-frequency requests.
 */
private const val TAG = "DeviceModelActivity"

/** A local write stays shown over older device reports for this long. */
private const val LOCAL_WRITE_HOLD_MS = 8_000L

/** Maps the launch extra to a panel screen; a missing or unknown name gives null (the dashboard). */
internal fun parseInitialDestination(raw: String?): DevicePanelDestination? =
    raw?.trim()?.let { name -> DevicePanelDestination.entries.firstOrNull { it.name.equals(name, ignoreCase = true) } }

/**
 * One device's panel: the dashboard of its product template and the screens reached from it
 * (details, properties, settings, sharing, device info). Values come from the launch snapshot, the
 * cloud attributes and the live channel; writes go to the device and are shown until it reports
 * them back.
 */
@Composable
internal fun DevicePanelRoute(
    deviceName: String,
    productKey: String,
    deviceKey: String,
    channelId: String?,
    deviceModelJson: String?,
    isOnline: Boolean,
    isLocalBleOnly: Boolean,
    isCloudBacked: Boolean,
    wifiProvisioned: Boolean,
    supportsWifiProvisioning: Boolean,
    preferredTransport: PreferredTransport,
    bleAddress: String?,
    pairDeviceJson: String?,
    onBack: () -> Unit,
    paramsJson: String? = null,
    deviceParamsJson: String? = paramsJson,
    isWifiOnline: Boolean = false,
    isWebSocketOnline: Boolean = false,
    isBleOnline: Boolean = false,
    lastUpdateMillis: Long? = null,
    lastUpdateTimeMillis: Long? = lastUpdateMillis,
    connectionType: String? = null,
    connectionTypeFromHome: String? = connectionType,
    initialDestination: DevicePanelDestination? = null,
    playProgress: Float = 1f,
    onReadyForTransition: () -> Unit = {},
    onRename: (String) -> Unit = {},
    onClose: () -> Unit = {},
) {
    // The host context is cast to BaseActivity, so this route must run inside a BaseActivity or
    // the cast throws ClassCastException. The activity is passed on for toasts and to the channel
    // listener.
    val context = LocalContext.current
    val activity = context as BaseActivity
    val scope = rememberCoroutineScope()
    // Each repository is created once, when the route enters composition. The same instances are
    // then shared by the effects and by every handler built below.
    val commandRepo = remember { QuecDeviceCommandRepository() }
    val deviceRepo = remember { QuecDeviceRepository() }
    val shareRepo = remember { QuecDeviceShareRepository() }
    val statisticsRepo = remember { QuecDeviceStatisticsRepository() }
    val gson = remember { Gson() }
    // Parsing is keyed on deviceModelJson, and bad JSON gives null instead of throwing. With a
    // null model, the DisposableEffect registers the listener but starts no channel.
    val initialDeviceModel = remember(deviceModelJson) {
        deviceModelJson?.let { runCatching { gson.fromJson(it, QuecDeviceModel::class.java) }.getOrNull() }
    }
    // This starts as the parsed launch model. Writes, LED actions and refresh read its channelId
    // before falling back to channelIdHint.
    val detailModelState = remember { mutableStateOf(initialDeviceModel) }
    // The channel name is chosen in this order: a non-blank channelId argument, then the model's
    // channelId, then product and device keys joined by an underscore. For example, product "p1"
    // and device "d9" with neither of the first two give "p1_d9".
    val channelIdHint = channelId?.takeIf { it.isNotBlank() } ?: initialDeviceModel?.channelId ?: "${productKey}_$deviceKey"
    // The TSL is read from the cache only once. If it is null, the refresh effect fetches it and
    // then stores it here.
    val cachedTsl = remember { mutableStateOf(TslCacheStore.get(productKey)) }
    // Cached parameters are loaded first and the launch JSON is laid over them, because the right
    // side of + wins on equal keys. For example, a cache of {soc: 80} and launch JSON of {soc: 82}
    // start the panel at soc 82.
    val remoteParams = remember {
        mutableStateOf(DeviceParamsCacheStore.get(productKey, deviceKey)?.params.orEmpty() + parseParamsJson(gson, deviceParamsJson))
    }
    // Holds the values of successful writes. Each one is shown only while its matching entry in
    // localWritePendingUntil is in the future.
    val localWriteParams = remember { mutableStateOf<Map<String, Any>>(emptyMap()) }
    // Maps each written code to the epoch millisecond until which its local value beats older
    // device reports.
    val localWritePendingUntil = remember { mutableStateOf<Map<String, Long>>(emptyMap()) }
    // Holds the codes whose write is in flight. writeSetting drops a second write to the same
    // code, and screens show a loading state for these codes.
    val pendingCodes = remember { mutableStateOf<Set<String>>(emptySet()) }
    // Incrementing this reruns the attribute-fetch effect. It is bumped by refreshAllData, by a
    // transport change, and by creating or revoking a share.
    val refreshVersion = remember { mutableStateOf(0) }
    // This is remembered without a key, so a later change to initialDestination does not move the
    // user off the current screen.
    val destination = remember { mutableStateOf(initialDestination ?: DevicePanelDestination.Dashboard) }
    val currentDeviceName = remember { mutableStateOf<String?>(deviceName) }
    val currentOnline = remember { mutableStateOf(isOnline) }
    // Zero means no report time is known. Screens then receive null through takeIf { it > 0L }.
    val lastReceivedMillisState = remember { mutableStateOf(lastUpdateTimeMillis ?: 0L) }
    val currentConnectionText = remember { mutableStateOf(connectionTypeFromHome.orEmpty()) }
    val wifiProvisionedState = remember { mutableStateOf(wifiProvisioned) }
    val preferredTransportState = remember { mutableStateOf<PreferredTransport?>(preferredTransport) }
    // Holds the QuecIotChannelType `val` numbers of connected channels, in the form
    // updateActiveChannelTypes returns. It feeds the BLE indicator and the choice of send mode.
    val activeChannelTypes = remember { mutableStateOf<Set<Int>>(emptySet()) }
    val deleteInProgress = remember { mutableStateOf(false) }
    // This and the next three fields record which channel last got a snapshot or high-frequency
    // request, and when. refreshAllData and enableHighFrequencyReporting set them only after a
    // request succeeds.
    val lastSnapshotChannelId = remember { mutableStateOf<String?>(null) }
    val lastSnapshotCommandAt = remember { mutableStateOf(0L) }
    val lastHighFrequencyChannelId = remember { mutableStateOf<String?>(null) }
    val lastHighFrequencyCommandAt = remember { mutableStateOf(0L) }
    // These hold handles to the latest request coroutines. enableHighFrequencyReporting cancels
    // the previous high-frequency job before it starts a new one.
    val panelFixedSnapshotRequestJob = remember { mutableStateOf<Job?>(null) }
    val panelHighFrequencyRequestJob = remember { mutableStateOf<Job?>(null) }
    val highFrequencyKeepAliveJob = remember { mutableStateOf<Job?>(null) }
    val shareCodeState = remember { mutableStateOf<DeviceShareCodeResult?>(null) }
    val shareUsers = remember { mutableStateOf<List<DeviceShareUserRecord>>(emptyList()) }
    val shareUsersLoading = remember { mutableStateOf(false) }
    val shareGenerating = remember { mutableStateOf(false) }
    val shareRevokingCode = remember { mutableStateOf<String?>(null) }
    val fd300Anchor = remember { mutableStateOf(Fd300LfpDetailAnchor.entries.first()) }
    // The preference flow is remembered once. Its stored value is read synchronously as the
    // initial state, so the first frame already uses the saved choice.
    val showTotalPower = remember { DevicePreferenceStore.showTotalPowerFlow(context, productKey, deviceKey) }
        .collectAsState(DevicePreferenceStore.showTotalPower(context, productKey, deviceKey))
    // A rename that leaves a blank name falls back to the launch name, so headers never show an
    // empty title.
    val resolvedName = currentDeviceName.value.orEmpty().ifBlank { deviceName }
    val isECharger1200Panel = usesECharger1200Template(productKey)
    // Reading these template checks on every recomposition is cheap, since they depend only on
    // productKey.
    val isV3000Panel = usesV3000Template(productKey)
    // A device reached only over BLE, or one the user shares in, cannot hand out share codes.
    val shareAvailable = isCloudBacked && !isLocalBleOnly && initialDeviceModel?.shareCode.isNullOrBlank()
    // `now` is read only during recomposition. An expired overlay therefore disappears at the next
    // recomposition, for example when the 500 ms loop applies new reports.
    val now = System.currentTimeMillis()
    // The local overlay beats remote values only until its expiry. For example, a write at t=1,000
    // expires at 9,000: at now=5,000 the written value is shown, and at 9,001 the device's
    // reported value is shown again.
    val mergedParams: Map<String, Any> = remoteParams.value +
        localWriteParams.value.filterKeys { (localWritePendingUntil.value[it] ?: 0L) > now }
    // The PV curve reads the map through this State, so its lambda always sees the newest merged
    // values without being recreated.
    val latestParams = rememberUpdatedState(mergedParams)
    // This cast lets the handlers declared with Map<String, Any?> share the same state object.
    // Type arguments are erased, so no copy is made.
    @Suppress("UNCHECKED_CAST")
    val localWriteParamsAny = localWriteParams as MutableState<Map<String, Any?>>
    // Rename, share creation, share revocation and deletion all report through
    // onReadyForTransition.
    val onDeviceChanged: () -> Unit = { onReadyForTransition() }
    // Both the system back gesture on the dashboard and the dashboard's own back buttons close the
    // panel through this lambda.
    val closePanel: () -> Unit = { onBack(); onClose() }

    // The effect is keyed on refreshVersion, so every bump repeats this fetch. The TSL is
    // requested only while it is missing.
    LaunchedEffect(refreshVersion.value) {
        if (cachedTsl.value == null) {
            QuecTslRepository().getProductTsl(productKey)
            // The TSL is read back from TslCacheStore instead of from the repository call's return
            // value.
            cachedTsl.value = TslCacheStore.get(productKey)
        }
        // BLE-only devices have no cloud attributes, so the fetch is skipped and only channel
        // reports fill the map.
        if (!isLocalBleOnly) {
            // Null-valued attributes are dropped. An empty result leaves remote parameters and the
            // last-received time untouched, and a failure is only logged.
            deviceRepo.getProductTslAndDeviceBusinessAttributes(productKey, deviceKey, listOf("type" to "1,2,3"))
                .onSuccess { values ->
                    val received = values.filterValues { it != null }.mapValues { it.value!! }
                    if (received.isNotEmpty()) {
                        remoteParams.value = remoteParams.value + received
                        DeviceParamsCacheStore.mergeReceived(productKey, deviceKey, received)
                        lastReceivedMillisState.value = System.currentTimeMillis()
                    }
                }
                .onFailure { Log.w(TAG, compactLog("attributes", productKey, it.message)) }
        }
    }
    // This runs once when the route enters composition.
    LaunchedEffect(Unit) { onReadyForTransition() }
    // The share screen lists who holds the device, reloaded each time it opens.
    LaunchedEffect(destination.value) {
        // Loading only when the Share destination is entered means leaving and reopening the
        // screen fetches the list again.
        if (destination.value == DevicePanelDestination.Share && shareAvailable) {
            shareUsersLoading.value = true
            shareRepo.getShareUsers(productKey, deviceKey).onSuccess { shareUsers.value = it }
            // This runs after both outcomes. On failure, the previous user list stays in place.
            shareUsersLoading.value = false
        }
    }

    // The listener is rebuilt only when channelIdHint changes. Its alias set drops nulls and
    // duplicates, so isCurrentDeviceData can match a report on any of the names this device is
    // known by.
    val listener = remember(channelIdHint) {
        DevicePanelChannelListener(
            setOfNotNull(channelIdHint, channelId, initialDeviceModel?.channelId), isLocalBleOnly, isECharger1200Panel,
            isV3000Panel, activeChannelTypes, preferredTransportState, connectionTypeFromHome, detailModelState,
            productKey, deviceKey, isOnline, initialDeviceModel, channelIdHint, activity, scope,
            lastHighFrequencyChannelId, lastHighFrequencyCommandAt, panelFixedSnapshotRequestJob,
            panelHighFrequencyRequestJob, highFrequencyKeepAliveJob, cachedTsl, commandRepo, localWriteParams,
            localWritePendingUntil, lastSnapshotChannelId, lastSnapshotCommandAt, channelIdHint,
        )
    }
    // Keyed on the listener, so a new listener replaces the old one. Removal on dispose stops
    // reports reaching a panel that has left composition.
    DisposableEffect(listener) {
        val controller = IotChannelController.getInstance()
        controller.setListener(listener)
        initialDeviceModel?.let {
            // The channel starts only when a launch model exists. Its send mode comes from the
            // same rules used by refresh.
            controller.startChannel(context, it, resolvePanelPreferredSendModeForChannels(connectionTypeFromHome, isLocalBleOnly, detailModelState, productKey, deviceKey, isOnline, initialDeviceModel, preferredTransportState, activeChannelTypes.value))
        }
        onDispose { controller.removeListener(listener) }
    }
    // Applies the channel's buffered reports to the panel twice a second.
    LaunchedEffect(listener) {
        while (isActive) {
            delay(500L)
            // Copying and clearing under the listener's lock keeps reports that arrive during the
            // drain for the next batch instead of losing them. The timestamp is read inside the
            // same lock.
            val received = synchronized(listener.realtimeUpdateLock) {
                val batch = LinkedHashMap(listener.bufferedParams)
                listener.bufferedParams.clear()
                batch to listener.bufferedReceivedAtMillis
            }
            // Any non-empty batch marks the device online and is saved to DeviceParamsCacheStore,
            // so the next panel opening starts from these values.
            if (received.first.isNotEmpty()) {
                remoteParams.value = remoteParams.value + received.first
                DeviceParamsCacheStore.mergeReceived(productKey, deviceKey, received.first)
                lastReceivedMillisState.value = received.second
                currentOnline.value = true
            }
        }
    }

    // The handler objects are rebuilt on every recomposition with the current mergedParams, so a
    // tap acts on the values on screen.
    val refresh = DevicePanelRefreshAllDataAction(
        activeChannelTypes, connectionTypeFromHome.orEmpty(), isLocalBleOnly, detailModelState, productKey, deviceKey,
        isOnline, initialDeviceModel, preferredTransportState, refreshVersion, channelIdHint, cachedTsl, scope,
        lastSnapshotChannelId, lastSnapshotCommandAt, commandRepo,
    )
    // Used as a (code, value) function by dashboards and settings. The show-total-power code never
    // leaves the phone, as handleToggleSetting shows.
    val onToggleSetting = DevicePanelToggleSettingHandler(
        activity, productKey, deviceKey, context, mergedParams, cachedTsl, scope, pendingCodes, localWriteParamsAny,
        localWritePendingUntil, commandRepo, channelIdHint, detailModelState, isECharger1200Panel,
    )
    // Receives the whole rename and transport state as well as the write state, because
    // handleValueSetting decides per code where the value goes.
    val onValueSetting = DevicePanelValueSettingHandler(
        context, isLocalBleOnly, productKey, deviceKey, scope, activity, connectionTypeFromHome.orEmpty(), onDeviceChanged,
        currentDeviceName, pendingCodes, deviceRepo, { name -> name?.let(onRename) }, bleAddress, detailModelState,
        deviceModelJson.orEmpty(), supportsWifiProvisioning, pairDeviceJson.orEmpty(), wifiProvisionedState,
        preferredTransportState, refreshVersion, currentConnectionText, mergedParams, cachedTsl, localWriteParamsAny,
        localWritePendingUntil, commandRepo, channelIdHint, isECharger1200Panel,
    )
    val onToggleLed = DevicePanelToggleLedAction(
        activity, mergedParams, cachedTsl, resolvedName, currentOnline, lastReceivedMillisState, currentConnectionText,
        productKey, deviceKey, context, scope, pendingCodes, localWriteParams, localWritePendingUntil, commandRepo,
        channelIdHint, detailModelState, isECharger1200Panel,
    )
    val onSelectLedMode = DevicePanelSelectLedModeAction(
        activity, mergedParams, cachedTsl, productKey, deviceKey, context, scope, pendingCodes, localWriteParams,
        localWritePendingUntil, commandRepo, channelIdHint, detailModelState, isECharger1200Panel,
    )
    // Receives closePanel, so a finished delete can leave the panel the same way the back button
    // does.
    val onDelete = DevicePanelDeleteDeviceAction(
        productKey, deviceKey, context, channelIdHint, isCloudBacked, activity, deleteInProgress, scope,
        detailModelState, shareRepo, deviceRepo, onDeviceChanged, closePanel,
    )

    // The Wi-Fi indicator is hidden for BLE-only devices. It reads connected when either launch
    // flag is set or a live report has marked the device online.
    val showWifi = !isLocalBleOnly
    val wifiConnected = isWifiOnline || isWebSocketOnline || currentOnline.value
    // BLE counts as connected from the launch flag or from a BLE entry in the active channel set.
    val bleConnected = isBleOnline || QuecIotChannelType.QuecIotChannelTypeBLE.`val` in activeChannelTypes.value
    val toDashboard: () -> Unit = { destination.value = DevicePanelDestination.Dashboard }
    val openSettings: () -> Unit = { destination.value = DevicePanelDestination.Settings }
    // On the dashboard, back closes the panel. On any other screen, including Share and DeviceInfo
    // whose own back buttons go to Settings, back returns to the dashboard.
    BackHandler {
        if (destination.value == DevicePanelDestination.Dashboard) closePanel() else toDashboard()
    }

    // Any destination not listed, such as Settings, falls through to the settings panel.
    when (destination.value) {
        // Templates are checked in order: FD300 LFP, then eCharger 1200, then V3000. Only a
        // product matching none of them gets the generic dashboard.
        DevicePanelDestination.Dashboard -> when {
            // The header shows a fixed progress of 0.5 whenever any write is pending. The DC and
            // USB switches each show loading for their own code.
            usesFd300LfpTemplate(productKey) -> Fd300LfpDashboardScreen(
                state = buildFd300LfpDashboardState(context, resolvedName, mergedParams, cachedTsl.value, showWifi, wifiConnected, true, bleConnected),
                showHeaderRefreshProgress = pendingCodes.value.isNotEmpty(),
                headerRefreshProgress = 0.5f,
                onBack = closePanel,
                onOpenSettings = openSettings,
                onOpenDetail = { anchor -> fd300Anchor.value = anchor; destination.value = DevicePanelDestination.Fd300LfpDetail },
                onOpenBatteryDetail = { destination.value = DevicePanelDestination.DeviceInfo },
                onToggleDcOutput = { on -> onToggleSetting("dc_switch_hm", on) },
                onToggleUsbOutput = { on -> onToggleSetting("usb_switch_hm", on) },
                dcOutputLoading = "dc_switch_hm" in pendingCodes.value,
                usbOutputLoading = "usb_switch_hm" in pendingCodes.value,
                entryRevealProgress = playProgress,
            )
            // Value edits from this dashboard go through the same handler as the settings list, so
            // renames and transport changes work here too.
            isECharger1200Panel -> ECharger1200DashboardScreen(
                state = buildECharger1200DashboardState(context, resolvedName, mergedParams, cachedTsl.value, showWifi, wifiConnected, true, bleConnected),
                showHeaderRefreshProgress = pendingCodes.value.isNotEmpty(),
                headerRefreshProgress = 0.5f,
                onBack = closePanel,
                onOpenSettings = openSettings,
                onToggleDcOutput = { on -> onToggleSetting("dc_switch_hm", on) },
                onValueSetting = { code, value -> onValueSetting(code, value) },
                pendingCodes = pendingCodes.value,
                dcOutputLoading = "dc_switch_hm" in pendingCodes.value,
                entryRevealProgress = playProgress,
            )
            // The V3000 dashboard is its statistics screen. It offers no toggles, only settings
            // and back.
            isV3000Panel -> V3000StatisticsScreen(
                state = buildV3000StatisticsState(context, mergedParams, cachedTsl.value, showWifi, wifiConnected, true, bleConnected),
                onBack = closePanel,
                onOpenSettings = openSettings,
            )
            else -> DashboardScreen(
                state = buildDashboardState(
                    context, resolvedName, mergedParams, cachedTsl.value, currentOnline.value, showWifi, wifiConnected,
                    true, bleConnected, lastReceivedMillisState.value.takeIf { it > 0L }, currentConnectionText.value.ifBlank { null },
                    includeRows = true, showTotalPower = showTotalPower.value,
                ),
                onBack = closePanel,
                onOpenSettings = openSettings,
                onOpenDetail = { kind ->
                    destination.value = if (kind == EnergyDetailKind.AcInput) DevicePanelDestination.AcInputDetail else DevicePanelDestination.PvDcDetail
                },
                onToggleDcOutput = { on -> onToggleSetting("dc_switch_hm", on) },
                onToggleAcOutput = { on -> onToggleSetting("ac_switch_hm", on) },
                onToggleLed = onToggleLed,
                onSelectLedMode = onSelectLedMode,
                onOpenRows = { destination.value = DevicePanelDestination.Properties },
                pendingCodes = pendingCodes.value,
            )
        }
        // The CO2 and earning factors are read from PvSummarySettingsStore on each recomposition.
        DevicePanelDestination.Fd300LfpDetail -> Fd300LfpDetailScreen(
            state = buildFd300LfpDetailState(context, resolvedName, mergedParams, cachedTsl.value, PvSummarySettingsStore.co2Factor(context), PvSummarySettingsStore.earningFactor(context)),
            anchor = fd300Anchor.value,
            onBack = toDashboard,
        )
        // The four detail destinations share one screen, and the builder for its state is chosen
        // by destination.
        DevicePanelDestination.PvDcDetail, DevicePanelDestination.AcInputDetail,
        DevicePanelDestination.DcOutputDetail, DevicePanelDestination.AcOutputDetail -> PvDcDetailScreen(
            state = when (destination.value) {
                // Each builder receives the same merged map, so detail values include held local
                // writes exactly as the dashboard does.
                DevicePanelDestination.AcInputDetail -> buildAcInputDetailState(context, resolvedName, mergedParams, cachedTsl.value)
                DevicePanelDestination.DcOutputDetail -> buildDcOutputDetailState(context, resolvedName, mergedParams, cachedTsl.value)
                DevicePanelDestination.AcOutputDetail -> buildAcOutputDetailState(context, resolvedName, mergedParams, cachedTsl.value)
                else -> buildPvDcDetailState(context, resolvedName, mergedParams, cachedTsl.value)
            },
            onBack = toDashboard,
            // The PV input detail draws the station's PV curve from its recorded history and live values.
            pvCurveContent = rememberPvCurveStateHolder(
                QuecDeviceStatisticsRepository.DeviceRef(productKey, deviceKey, resolvedName)
                    .takeIf { destination.value == DevicePanelDestination.PvDcDetail },
                cachedTsl.value, rememberPvCurveStrings(), { latestParams.value }, statisticsRepo,
            )?.let { holder -> { PvCurvePanel(holder) } },
        )
        // Properties and BatteryDetail draw the same route. Its refresh bumps refreshVersion and
        // requests a fresh snapshot from the device.
        DevicePanelDestination.Properties, DevicePanelDestination.BatteryDetail -> DevicePropertiesRoute(
            state = buildPropertiesState(context, resolvedName, productKey, deviceKey, mergedParams, cachedTsl.value, currentConnectionText.value, lastReceivedMillisState.value.takeIf { it > 0L }),
            onRefreshModel = refresh,
            onBack = toDashboard,
        )
        DevicePanelDestination.V3000Statistics -> V3000StatisticsScreen(
            state = buildV3000StatisticsState(context, mergedParams, cachedTsl.value, showWifi, wifiConnected, true, bleConnected),
            onBack = toDashboard,
            onOpenSettings = openSettings,
        )
        // The share screen's own back button returns to Settings, where it was opened from.
        DevicePanelDestination.Share -> SharePanel(
            shareCode = shareCodeState.value,
            users = shareUsers.value,
            generating = shareGenerating.value,
            revokingCode = shareRevokingCode.value,
            onGenerate = DevicePanelShareCodeGenerator(
                shareAvailable, PANEL_SHARE_ACCEPTING_OPTIONS, PANEL_SHARE_SHARING_OPTIONS, scope,
                mutableStateOf(PANEL_SHARE_ACCEPTING_OPTIONS.first().key), mutableStateOf(PANEL_SHARE_SHARING_OPTIONS.first().key),
                shareRepo, productKey, deviceKey, shareGenerating, onDeviceChanged, context, shareCodeState, refreshVersion,
                activity, shareUsersLoading, shareUsers,
            ),
            onCopy = DevicePanelShareCopier(context, shareCodeState, activity),
            onRevoke = DevicePanelShareRevoker(
                shareAvailable, scope, shareRepo, shareRevokingCode, context, onDeviceChanged, activity, shareUsers,
                shareCodeState, refreshVersion, productKey, deviceKey, shareUsersLoading,
            ),
            onBack = { destination.value = DevicePanelDestination.Settings },
        )
        // Sections are flattened into label and value pairs, and the rows do nothing when tapped.
        DevicePanelDestination.DeviceInfo -> LabelValueList(
            title = stringResource(R.string.device_info_title),
            rows = buildDeviceInfoState(context, resolvedName, productKey, deviceKey, mergedParams, cachedTsl.value, currentConnectionText.value, lastReceivedMillisState.value.takeIf { it > 0L })
                .sections.flatMap { section -> section.items.map { it.label to it.value } },
            onBack = { destination.value = DevicePanelDestination.Settings },
        )
        else -> SettingsPanel(
            items = buildSettingsState(
                context, resolvedName, productKey, deviceKey, mergedParams, cachedTsl.value, isLocalBleOnly,
                wifiProvisionedState.value, supportsWifiProvisioning, preferredTransportState.value ?: PreferredTransport.AUTO, shareAvailable,
                showTotalPower = showTotalPower.value,
            ).sections.flatMap { it.items },
            pendingCodes = pendingCodes.value,
            deleteInProgress = deleteInProgress.value,
            onToggle = onToggleSetting,
            onValue = onValueSetting,
            onOpen = { code ->
                when (code) {
                    "__device_info__" -> destination.value = DevicePanelDestination.DeviceInfo
                    "__device_share__" -> destination.value = DevicePanelDestination.Share
                    "__device_ota__" -> context.startActivity(DeviceOtaActivity.intent(context, productKey, deviceKey, resolvedName))
                    else -> destination.value = DevicePanelDestination.Properties
                }
            },
            onDelete = onDelete,
            onBack = toDashboard,
        )
    }
}

/**
 * The accept window is 24 × 60 × 60 × 1000 = 86,400,000 ms, which generateShareCode adds to the
 * current time.
 */
private val PANEL_SHARE_ACCEPTING_OPTIONS = listOf(ShareDurationOption("1d", "24h", 24 * 60 * 60 * 1000L))
/**
 * A null duration means generateShareCode sends no end time for the share.
 */
private val PANEL_SHARE_SHARING_OPTIONS = listOf(ShareDurationOption("forever", "forever", null))

/**
 * Null input, malformed JSON and JSON nulls all give an empty or smaller map, never an exception.
 * Gson reads untyped numbers as Double, so a JSON 5 arrives as 5.0.
 */
private fun parseParamsJson(gson: Gson, json: String?): Map<String, Any> =
    json?.let {
        // The TypeToken keeps the generic map type at runtime, so Gson builds a Map instead of
        // failing on an erased type.
        runCatching { gson.fromJson<Map<String, Any?>>(it, object : TypeToken<Map<String, Any?>>() {}.type) }.getOrNull()
    }.orEmpty().filterValues { it != null }.mapValues { it.value!! }

/**
 * The whole row is the click target. The label uses the secondary text colour and the value the
 * primary one.
 */
@Composable
private fun PanelRow(label: String, value: String, onClick: () -> Unit) {
    Row(
        Modifier.fillMaxWidth().clickable(onClick = onClick).padding(vertical = 10.dp),
        horizontalArrangement = Arrangement.SpaceBetween,
    ) {
        Text(label, color = FiveSTheme.colors.textSecondary)
        Text(value, color = FiveSTheme.colors.textPrimary)
    }
}

/**
 * The label sits at the left and the switch at the right, vertically centred.
 */
@Composable
private fun PanelSwitchRow(label: String, checked: Boolean, onCheckedChange: (Boolean) -> Unit) {
    Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.CenterVertically) {
        Text(label, color = FiveSTheme.colors.textPrimary)
        Switch(checked = checked, onCheckedChange = onCheckedChange)
    }
}

/**
 * A read-only list: every row gets an empty click handler.
 */
@Composable
private fun LabelValueList(title: String, rows: List<Pair<String, String>>, onBack: () -> Unit) {
    Column(Modifier.fillMaxSize()) {
        PanelTopBar(title = title, onBack = onBack)
        LazyColumn(Modifier.padding(horizontal = 18.dp)) {
            items(rows) { (label, value) -> PanelRow(label, value) {} }
        }
    }
}

/**
 * Settings list: toggles write at once; values open an editor whose number range is checked before
 * anything is sent; the reserved codes open their screens.
 */
@Composable
private fun SettingsPanel(
    items: List<SettingsItem>,
    pendingCodes: Set<String>,
    deleteInProgress: Boolean,
    onToggle: (String, Any?) -> Unit,
    onValue: (String, Any?) -> Unit,
    onOpen: (String) -> Unit,
    onDelete: () -> Unit,
    onBack: () -> Unit,
) {
    // Holds the item whose editor dialog is open; null means no dialog is shown.
    val editing = remember { mutableStateOf<SettingsItem.Value?>(null) }
    Column(Modifier.fillMaxSize()) {
        PanelTopBar(title = stringResource(R.string.settings_title), onBack = onBack)
        LazyColumn(Modifier.padding(horizontal = 18.dp)) {
            items(items) { item ->
                val code = item.code.orEmpty()
                when (item) {
                    is SettingsItem.Toggle -> PanelSwitchRow(item.label, item.checked) { on ->
                        if (code !in pendingCodes) onToggle(code, toggleTargetRawValue(item, on))
                    }
                    is SettingsItem.Value -> PanelRow(item.label, item.displayValue) {
                        // An item with an editor opens its dialog. Only when there is no editor do
                        // reserved codes starting with "__" open their screen. A plain item
                        // without an editor does nothing when tapped.
                        if (item.editor != SettingEditor.None) editing.value = item else if (code.startsWith("__")) onOpen(code)
                    }
                }
                HorizontalDivider()
            }
            // The delete button is disabled while a delete runs, so repeated taps cannot start a
            // second one.
            item {
                TextButton(onClick = onDelete, enabled = !deleteInProgress) { Text(stringResource(R.string.common_delete)) }
            }
        }
    }
    // The dialog is drawn after the list, outside the Column, and only while an item is being
    // edited.
    editing.value?.let { item ->
        val code = item.code.orEmpty()
        val close = { editing.value = null }
        // The dialog is closed before the value is sent, and the dialog's second string is
        // ignored.
        val send: (String, String) -> Unit = { raw, _ -> close(); onValue(code, raw) }
        when (val editor = item.editor) {
            is SettingEditor.Options -> SettingOptionsDialog(item.label, editor.options, item.rawValue, close) { option -> close(); onValue(code, option.value) }
            is SettingEditor.Slider -> SliderSettingDialog(item.label, editor.config, item.rawValue, close, send)
            is SettingEditor.TextInput -> TextInputSettingDialog(item.label, editor.config, item.rawValue, close, send)
            // This branch cannot open a dialog, because items without an editor never set
            // `editing`.
            SettingEditor.None -> Unit
        }
    }
}

/**
 * Shows the current share code and the users holding the device. Every revoke button is disabled
 * while any revocation runs.
 */
@Composable
private fun SharePanel(
    shareCode: DeviceShareCodeResult?,
    users: List<DeviceShareUserRecord>,
    generating: Boolean,
    revokingCode: String?,
    onGenerate: () -> Unit,
    onCopy: () -> Unit,
    onRevoke: (String) -> Unit,
    onBack: () -> Unit,
) {
    Column(Modifier.fillMaxSize()) {
        PanelTopBar(title = stringResource(R.string.device_share_title), onBack = onBack)
        LazyColumn(Modifier.padding(horizontal = 18.dp)) {
            item {
                // Tapping the code row copies it. Without a code the row shows a placeholder and
                // copyShareCode does nothing.
                PanelRow(stringResource(R.string.device_share_title), shareCode?.shareCode ?: stringResource(R.string.device_share_no_code), onCopy)
                Row {
                    TextButton(onClick = onGenerate, enabled = !generating) { Text(stringResource(R.string.device_share_regenerate_code)) }
                    // The revoke button for the current code appears only after a code has been
                    // generated.
                    shareCode?.let { code ->
                        TextButton(onClick = { onRevoke(code.shareCode) }, enabled = revokingCode == null) { Text(stringResource(R.string.device_share_revoke)) }
                    }
                }
            }
            items(users) { user ->
                Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.CenterVertically) {
                    // A blank display name falls back to the user id.
                    Text(user.displayName.ifBlank { user.userId }, color = FiveSTheme.colors.textPrimary)
                    TextButton(onClick = { onRevoke(user.shareCode) }, enabled = revokingCode == null) { Text(stringResource(R.string.device_share_revoke)) }
                }
            }
        }
    }
}

/** Localized string of the panel's host activity, with the app's own language applied. */
internal fun BaseActivity.text(resId: Int, vararg args: Any): String = AppText.get(resId, *args)

/**
 * Sends one setting to the device. The code is marked pending while the write runs; a success is
 * held locally until the device reports it, a refusal shows the device's message.
 */
internal fun writeSetting(
    productKey: String,
    deviceKey: String,
    context: Context,
    mergedParams: Map<String, Any?>,
    cachedTsl: State<CachedTsl?>,
    scope: CoroutineScope,
    activity: BaseActivity,
    pendingCodesState: MutableState<Set<String>>,
    localWriteParamsState: MutableState<Map<String, Any>>,
    localWritePendingUntilState: MutableState<Map<String, Long>>,
    commandRepo: QuecDeviceCommandRepository,
    channelIdHint: String?,
    detailModelState: State<QuecDeviceModel?>,
    isECharger1200Panel: Boolean,
    identifier: String,
    value: Any?,
) {
    // A null value sends nothing and leaves pending state untouched.
    val target = value ?: return
    // A second write to a code already in flight is dropped, not queued.
    if (identifier in pendingCodesState.value) return
    // The code is marked pending before the coroutine starts, so controls disable on the very next
    // frame.
    pendingCodesState.value = pendingCodesState.value + identifier
    scope.launch {
        // If the route's state has no TSL yet, the global cache is tried.
        val tsl = cachedTsl.value ?: TslCacheStore.get(productKey)
        val result = if (tsl == null) {
            // Without a TSL nothing is sent. The failure follows the same path as a refused write:
            // a log line and a toast, with no local overlay.
            Result.failure(IllegalStateException("tsl cache is missing"))
        } else {
            commandRepo.writeProperties(
                productKey = productKey,
                deviceKey = deviceKey,
                channelId = detailModelState.value?.channelId ?: channelIdHint ?: "${productKey}_$deviceKey",
                cachedTsl = tsl,
                values = mapOf(identifier to target),
            )
        }
        // Pending is cleared before either outcome is handled, so the control re-enables whether
        // or not the write succeeded.
        pendingCodesState.value = pendingCodesState.value - identifier
        result.onSuccess {
            // A repeat write to the same code replaces its value and pushes the expiry later. For
            // example, a write at 100,000 ms holds until 108,000 ms.
            localWriteParamsState.value = localWriteParamsState.value + (identifier to target)
            localWritePendingUntilState.value = localWritePendingUntilState.value + (identifier to System.currentTimeMillis() + LOCAL_WRITE_HOLD_MS)
        }.onFailure { error ->
            Log.w(TAG, compactLog("write", identifier, mergedParams[identifier], isECharger1200Panel, error.message))
            // The device or backend message is turned into friendly text, with the generic
            // update-failed string as the fallback.
            Toast.makeText(
                activity,
                friendlySettingUpdateError(context, error.message, context.getString(R.string.device_model_setting_update_failed)),
                Toast.LENGTH_SHORT,
            ).show()
        }
    }
}

/**
 * Handles a switch in the settings list or on a dashboard. Every code except show-total-power
 * becomes a device write.
 */
@Suppress("UNCHECKED_CAST")
internal fun handleToggleSetting(
    activity: BaseActivity,
    productKey: String,
    deviceKey: String,
    context: Context,
    mergedParams: Map<String, Any?>,
    cachedTsl: State<CachedTsl?>,
    scope: CoroutineScope,
    pendingCodes: MutableState<Set<String>>,
    localWriteParams: MutableState<Map<String, Any?>>,
    localWritePendingUntil: MutableState<Map<String, Long>>,
    commandRepo: QuecDeviceCommandRepository,
    channelIdHint: String,
    detailModelState: State<QuecDeviceModel?>,
    isECharger1200Panel: Boolean,
    code: String,
    value: Any?,
) {
    // "Show total power" is the phone's own preference for this device: kept locally, never sent.
    if (code == DEVICE_SETTING_CODE_SHOW_TOTAL_POWER) return DevicePreferenceStore.setShowTotalPower(context, productKey, deviceKey, value == true)
    // The cast is needed because writeSetting takes Map<String, Any>. writeSetting itself only
    // ever stores non-null targets in this map.
    writeSetting(
        productKey, deviceKey, context, mergedParams, cachedTsl, scope, activity, pendingCodes,
        localWriteParams as MutableState<Map<String, Any>>, localWritePendingUntil, commandRepo, channelIdHint,
        detailModelState, isECharger1200Panel, code, value,
    )
}

/**
 * Value settings: the device name is renamed in the cloud, the transport choice is kept on the
 * phone, every other code is written to the device.
 */
@Suppress("UNCHECKED_CAST")
internal fun handleValueSetting(
    context: Context,
    isLocalBleOnly: Boolean,
    productKey: String,
    deviceKey: String,
    scope: CoroutineScope,
    activity: BaseActivity,
    connectionType: String,
    onDeviceChanged: () -> Unit,
    currentDeviceName: MutableState<String?>,
    pendingCodes: MutableState<Set<String>>,
    deviceRepo: QuecDeviceRepository,
    onDeviceRenamed: (String?) -> Unit,
    bleAddress: String?,
    detailModelState: State<QuecDeviceModel?>,
    deviceModelJson: String?,
    supportsWifiProvisioning: Boolean,
    pairDeviceJson: String?,
    wifiProvisionedState: MutableState<Boolean>,
    preferredTransportState: MutableState<PreferredTransport?>,
    refreshVersion: MutableState<Int>,
    currentConnectionText: MutableState<String>,
    mergedParams: Map<String, Any?>,
    cachedTsl: State<CachedTsl?>,
    localWriteParams: MutableState<Map<String, Any?>>,
    localWritePendingUntil: MutableState<Map<String, Long>>,
    commandRepo: QuecDeviceCommandRepository,
    channelIdHint: String?,
    isECharger1200Panel: Boolean,
    code: String,
    value: Any?,
) {
    // Reserved codes are handled here, and every other code is sent to the device through
    // writeSetting.
    when (code) {
        "__device_name__" -> {
            // The name is trimmed. A blank name, or a rename already in flight, is dropped.
            val name = value?.toString()?.trim().orEmpty()
            if (name.isBlank() || code in pendingCodes.value) return
            pendingCodes.value = pendingCodes.value + code
            scope.launch {
                // For BLE-only devices the rename succeeds without a cloud call, so it changes
                // only the name the app shows.
                val result = if (isLocalBleOnly) Result.success(Unit) else deviceRepo.updateDeviceName(productKey, deviceKey, name)
                pendingCodes.value = pendingCodes.value - code
                result.onSuccess {
                    // On success the panel title updates, the rename callback runs, and the
                    // device-changed callback fires.
                    currentDeviceName.value = name
                    onDeviceRenamed(name)
                    onDeviceChanged()
                }.onFailure { error ->
                    Toast.makeText(activity, friendlySettingUpdateError(context, error.message, context.getString(R.string.device_model_setting_update_failed)), Toast.LENGTH_SHORT).show()
                }
            }
        }
        "__preferred_transport__" -> {
            // An unknown or null value (null.toString() is "null") falls back to AUTO, which also
            // makes the non-null assertion below always hold.
            preferredTransportState.value = runCatching { PreferredTransport.valueOf(value.toString()) }.getOrNull() ?: PreferredTransport.AUTO
            // Kept for the next opening; the channel follows the choice now.
            LocalBleDeviceStore.updatePreferredTransport(productKey, deviceKey, preferredTransportState.value!!)
            // The channel restarts only when a model exists. Only BLE maps to the BLE send mode;
            // WIFI and AUTO both restart in Auto mode here.
            detailModelState.value?.let { IotChannelController.getInstance().startChannel(context, it, if (preferredTransportState.value == PreferredTransport.BLE) QuecIotDataSendMode.QuecIotDataSendModeBLE else QuecIotDataSendMode.QuecIotDataSendModeAuto) }
            // The bump refetches cloud attributes under the new transport choice.
            refreshVersion.value += 1
        }
        else -> writeSetting(
            productKey, deviceKey, context, mergedParams, cachedTsl, scope, activity, pendingCodes,
            localWriteParams as MutableState<Map<String, Any>>, localWritePendingUntil, commandRepo, channelIdHint,
            detailModelState, isECharger1200Panel, code, value,
        )
    }
}

/** LED on writes the power code, or the current mode when only a mode code exists; off writes the off option. */
internal fun toggleLed(
    activity: BaseActivity,
    mergedParams: Map<String, Any>,
    cachedTsl: State<CachedTsl?>,
    resolvedDeviceName: String,
    currentOnline: MutableState<Boolean>,
    lastReceivedMillisState: MutableState<Long>,
    currentConnectionText: MutableState<String>,
    productKey: String,
    deviceKey: String,
    context: Context,
    scope: CoroutineScope,
    pendingCodes: MutableState<Set<String>>,
    localWriteParams: MutableState<Map<String, Any>>,
    localWritePendingUntil: MutableState<Map<String, Long>>,
    commandRepo: QuecDeviceCommandRepository,
    channelIdHint: String?,
    detailModelState: State<QuecDeviceModel?>,
    isECharger1200Panel: Boolean,
    value: Boolean,
) {
    // Builds the LED write from the current merged values and TSL.
    val tsl = cachedTsl.value
    val powerCode = resolveDashboardLedPowerCode(context, mergedParams, tsl)
    // A power code is preferred over a mode code. If the device has neither, nothing is sent.
    val code = powerCode ?: resolveDashboardLedModeCode(context, mergedParams, tsl) ?: return
    // Off always writes the off value for the chosen code. On writes true to a power code, or
    // restores the mode now shown on the dashboard to a mode code.
    val target: Any? = when {
        !value -> resolveDashboardLedOffValue(code, tsl)
        powerCode != null -> true
        else -> resolveDashboardLedModeValue(
            code,
            buildDashboardState(context, resolvedDeviceName, mergedParams, tsl, currentOnline.value, lastUpdateMillis = lastReceivedMillisState.value, connectionType = currentConnectionText.value).ledMode,
            tsl,
        )
    }
    // Goes through writeSetting, so a second LED tap while this code is pending is ignored.
    writeSetting(
        productKey, deviceKey, context, mergedParams, cachedTsl, scope, activity, pendingCodes, localWriteParams,
        localWritePendingUntil, commandRepo, channelIdHint, detailModelState, isECharger1200Panel, code, target,
    )
}

/**
 * Writes a chosen LED mode to the device's LED mode code. Nothing is sent when the device has no
 * mode code.
 */
internal fun selectLedMode(
    activity: BaseActivity,
    mergedParams: Map<String, Any>,
    cachedTsl: State<CachedTsl?>,
    productKey: String,
    deviceKey: String,
    context: Context,
    scope: CoroutineScope,
    pendingCodes: MutableState<Set<String>>,
    localWriteParams: MutableState<Map<String, Any>>,
    localWritePendingUntil: MutableState<Map<String, Long>>,
    commandRepo: QuecDeviceCommandRepository,
    channelIdHint: String?,
    detailModelState: State<QuecDeviceModel?>,
    isECharger1200Panel: Boolean,
    mode: DashboardLedMode,
) {
    // The mode code is found from the current merged values and TSL, the same lookup toggleLed
    // uses.
    val code = resolveDashboardLedModeCode(context, mergedParams, cachedTsl.value) ?: return
    writeSetting(
        productKey, deviceKey, context, mergedParams, cachedTsl, scope, activity, pendingCodes, localWriteParams,
        localWritePendingUntil, commandRepo, channelIdHint, detailModelState, isECharger1200Panel, code,
        resolveDashboardLedModeValue(code, mode, cachedTsl.value),
    )
}

/** Reloads the cloud attributes and asks the device for a fresh snapshot over its channel. */
internal fun refreshAllData(
    activeChannelTypes: MutableState<Set<Int>>,
    connectionType: String,
    isLocalBleOnly: Boolean,
    detailModelState: State<QuecDeviceModel?>,
    productKey: String,
    deviceKey: String,
    isOnline: Boolean,
    initialDeviceModel: QuecDeviceModel?,
    preferredTransportState: MutableState<PreferredTransport?>,
    refreshVersion: MutableState<Int>,
    channelIdHint: String?,
    cachedTsl: State<CachedTsl?>,
    scope: CoroutineScope,
    lastSnapshotChannelId: MutableState<String?>,
    lastSnapshotCommandAt: MutableState<Long>,
    commandRepo: QuecDeviceCommandRepository,
) {
    // The bump comes first, so cloud attributes refresh even when no channel or TSL is available
    // for the snapshot below.
    refreshVersion.value += 1
    // Without a channel or a TSL, no snapshot is requested.
    val channel = detailModelState.value?.channelId ?: channelIdHint ?: return
    val tsl = cachedTsl.value ?: return
    // The send mode is computed now, from the current transport choice and active channels, before
    // the coroutine starts.
    val sendMode = resolvePanelPreferredSendModeForChannels(
        connectionType, isLocalBleOnly, detailModelState, productKey, deviceKey, isOnline, initialDeviceModel,
        preferredTransportState, activeChannelTypes.value,
    )
    scope.launch {
        // force = true asks for a read even if one was sent recently. Only a success updates the
        // snapshot bookkeeping.
        commandRepo.readCurrentProperties(channel, tsl, sendMode = sendMode, force = true)
            .onSuccess {
                lastSnapshotChannelId.value = channel
                lastSnapshotCommandAt.value = System.currentTimeMillis()
            }
    }
}

/**
 * An unknown key falls back to the first option, and an empty list gives null.
 */
private fun shareDurationMillis(options: List<ShareDurationOption>, key: String): Long? =
    (options.firstOrNull { it.key == key } ?: options.firstOrNull())?.durationMillis

/**
 * Reloads the share users in the background. On failure the current list is kept, and the loading
 * flag clears either way.
 */
private fun loadShareUsers(
    scope: CoroutineScope,
    shareRepo: QuecDeviceShareRepository,
    productKey: String,
    deviceKey: String,
    shareUsersLoading: MutableState<Boolean>,
    shareUsers: MutableState<List<DeviceShareUserRecord>>,
) {
    // The flag is set before launching, so the loading state shows on the next frame.
    shareUsersLoading.value = true
    scope.launch {
        shareRepo.getShareUsers(productKey, deviceKey).onSuccess { shareUsers.value = it }
        shareUsersLoading.value = false
    }
}

/**
 * Creates a share code with fixed accept and share windows, then refreshes the code, the panel and
 * the user list.
 */
internal fun generateShareCode(
    shareAvailable: Boolean,
    acceptingOptions: List<ShareDurationOption>,
    sharingOptions: List<ShareDurationOption>,
    scope: CoroutineScope,
    selectedAcceptingKey: MutableState<String>,
    selectedSharingKey: MutableState<String>,
    shareRepo: QuecDeviceShareRepository,
    productKey: String,
    deviceKey: String,
    shareGenerating: MutableState<Boolean>,
    onDeviceChanged: () -> Unit,
    context: Context,
    shareCodeState: MutableState<DeviceShareCodeResult?>,
    refreshVersion: MutableState<Int>,
    activity: BaseActivity,
    shareUsersLoading: MutableState<Boolean>,
    shareUsers: MutableState<List<DeviceShareUserRecord>>,
) {
    // Nothing happens when sharing is unavailable or a code is already being generated.
    if (!shareAvailable || shareGenerating.value) return
    val now = System.currentTimeMillis()
    // The accept window is added to one timestamp. For example, now = 1,000,000 ms with the
    // 24-hour option gives an expiry of 87,400,000 ms. A missing option adds 0.
    val accepting = shareDurationMillis(acceptingOptions, selectedAcceptingKey.value) ?: 0L
    // A null duration, as in the "forever" option, sends no end time for the share.
    val sharing = shareDurationMillis(sharingOptions, selectedSharingKey.value)
    shareGenerating.value = true
    scope.launch {
        shareRepo.createShareCode(productKey, deviceKey, now + accepting, sharing?.let { now + it })
            .onSuccess { result ->
                shareCodeState.value = result
                refreshVersion.value += 1
                onDeviceChanged()
                // The user list reloads only after a successful creation.
                loadShareUsers(scope, shareRepo, productKey, deviceKey, shareUsersLoading, shareUsers)
            }
            .onFailure { error ->
                Toast.makeText(activity, localizeBackendError(context, error.message), Toast.LENGTH_SHORT).show()
            }
        // This runs after both outcomes, so the generate button enables again.
        shareGenerating.value = false
    }
}

/**
 * Copies the current share code to the clipboard and shows it in a toast.
 */
internal fun copyShareCode(
    context: Context,
    shareCodeState: MutableState<DeviceShareCodeResult?>,
    activity: BaseActivity,
) {
    // Without a generated code, nothing is copied.
    val code = shareCodeState.value?.shareCode ?: return
    val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
    clipboard.setPrimaryClip(ClipData.newPlainText("share_code", code))
    Toast.makeText(activity, code, Toast.LENGTH_SHORT).show()
}

/**
 * Revokes one share code, whether it is the panel's own current code or one held by a user.
 */
internal fun revokeShare(
    shareAvailable: Boolean,
    scope: CoroutineScope,
    shareRepo: QuecDeviceShareRepository,
    shareRevokingCode: MutableState<String?>,
    context: Context,
    onDeviceChanged: () -> Unit,
    activity: BaseActivity,
    shareUsers: MutableState<List<DeviceShareUserRecord>>,
    shareCodeState: MutableState<DeviceShareCodeResult?>,
    refreshVersion: MutableState<Int>,
    productKey: String,
    deviceKey: String,
    shareUsersLoading: MutableState<Boolean>,
    code: String,
) {
    // Only one revocation runs at a time, and the code being revoked disables every revoke button.
    if (!shareAvailable || shareRevokingCode.value != null) return
    shareRevokingCode.value = code
    scope.launch {
        shareRepo.revokeShare(code)
            .onSuccess {
                // The entry is removed from the list at once. A server reload follows at the end
                // of this block.
                shareUsers.value = shareUsers.value.filterNot { it.shareCode == code }
                // If the revoked code is the one on screen, it is cleared, which also hides its
                // revoke button.
                if (shareCodeState.value?.shareCode == code) shareCodeState.value = null
                refreshVersion.value += 1
                onDeviceChanged()
                Toast.makeText(activity, context.getString(R.string.device_share_revoke_success), Toast.LENGTH_SHORT).show()
                loadShareUsers(scope, shareRepo, productKey, deviceKey, shareUsersLoading, shareUsers)
            }
            .onFailure { error ->
                Toast.makeText(activity, friendlySettingUpdateError(context, error.message, context.getString(R.string.device_share_revoke_failed)), Toast.LENGTH_SHORT).show()
            }
        // Cleared after both outcomes, so the revoke buttons enable again.
        shareRevokingCode.value = null
    }
}

/** Deletes the device from the panel: a cloud device is unbound (or its share left), a BLE-only one only locally. */
internal fun devicePanelRouteDeleteDevice(
    productKey: String,
    deviceKey: String,
    context: Context,
    channelIdHint: String,
    isCloudBacked: Boolean,
    activity: BaseActivity,
    deleteInProgress: MutableState<Boolean>,
    scope: CoroutineScope,
    detailModelState: State<QuecDeviceModel?>,
    shareRepo: QuecDeviceShareRepository,
    deviceRepo: QuecDeviceRepository,
    onDeviceChanged: () -> Unit,
    onClose: () -> Unit,
) {
    // The delete proceeds only when no delete is running in this panel and
    // DeviceDeletionCoordinator.tryBegin accepts this channel.
    if (deleteInProgress.value || !DeviceDeletionCoordinator.tryBegin(channelIdHint)) return
    deleteInProgress.value = true
    scope.launch {
        // Runs in the panel's scope. It passes the negation of isCloudBacked along with the close
        // and device-changed callbacks.
        deleteDevice(
            detailModelState, !isCloudBacked, shareRepo, deviceRepo, productKey, deviceKey, channelIdHint,
            deleteInProgress, onDeviceChanged, context, onClose, activity,
        )
    }
}

/**
 * Takes the same inputs as devicePanelRouteDeleteDevice in a different order and passes them
 * straight through.
 */
internal fun devicePanelRouteRunDeleteDevice(
    productKey: String,
    scope: CoroutineScope,
    deleteInProgress: MutableState<Boolean>,
    detailModelState: State<QuecDeviceModel?>,
    isCloudBacked: Boolean,
    shareRepo: QuecDeviceShareRepository,
    deviceRepo: QuecDeviceRepository,
    deviceKey: String,
    channelIdHint: String,
    onDeviceChanged: () -> Unit,
    context: Context,
    onClose: () -> Unit,
    activity: BaseActivity,
) = devicePanelRouteDeleteDevice(
    productKey, deviceKey, context, channelIdHint, isCloudBacked, activity, deleteInProgress, scope,
    detailModelState, shareRepo, deviceRepo, onDeviceChanged, onClose,
)

/**
 * Joins the parts with spaces and writes nulls as "-". For example, ("write", "x", null) gives
 * "write x -".
 */
internal fun compactLog(vararg parts: Any?): String = parts.joinToString(" ") { it?.toString() ?: "-" }

/** True when a report comes over one of this panel's channels and names no other device. */
internal fun isCurrentDeviceData(
    productKey: String,
    deviceKey: String,
    channelAliases: Set<String>,
    channel: String,
    data: QuecIotDataPointsModel,
): Boolean = channel in channelAliases &&
    (data.pk.isNullOrBlank() || data.pk == productKey) &&
    (data.dk.isNullOrBlank() || data.dk == deviceKey)

/** Adds a connected channel type to the active set, or drops it once it fails or disconnects. */
internal fun updateActiveChannelTypes(
    current: Set<Int>,
    type: QuecIotChannelType,
    connected: Boolean,
    preferredTransport: PreferredTransport?,
    isLocalBleOnly: Boolean,
): Set<Int> {
    // BLE-only devices ignore events from every channel type except BLE.
    if (isLocalBleOnly && type != QuecIotChannelType.QuecIotChannelTypeBLE) return current
    // With BLE preferred, connections from other types are ignored, but their disconnects still
    // remove them.
    if (preferredTransport == PreferredTransport.BLE && type != QuecIotChannelType.QuecIotChannelTypeBLE && connected) return current
    // For example, {BLE} plus a connected Wi-Fi type becomes {BLE, Wi-Fi}, and a failure of that
    // type later removes it again.
    return if (connected) current + type.`val` else current - type.`val`
}

/** The chosen transport wins; otherwise BLE for BLE-only devices, else automatic. */
internal fun resolvePanelPreferredSendModeForChannels(
    connectionType: String?,
    isLocalBleOnly: Boolean,
    detailModelState: State<QuecDeviceModel?>,
    productKey: String,
    deviceKey: String,
    isOnline: Boolean,
    initialDeviceModel: QuecDeviceModel?,
    preferredTransportState: MutableState<PreferredTransport?>,
    activeChannelTypes: Set<Int>,
): QuecIotDataSendMode = when {
    // The first matching rule wins: BLE-only devices and a BLE preference always send over BLE.
    isLocalBleOnly || preferredTransportState.value == PreferredTransport.BLE -> QuecIotDataSendMode.QuecIotDataSendModeBLE
    // A Wi-Fi preference gives WebSocket only while the launch online flag is set. Otherwise the
    // choice falls through to the rules below.
    preferredTransportState.value == PreferredTransport.WIFI && isOnline -> QuecIotDataSendMode.QuecIotDataSendModeWS
    // BLE is chosen only when it is the sole active channel. An empty or mixed set gives Auto.
    activeChannelTypes == setOf(QuecIotChannelType.QuecIotChannelTypeBLE.`val`) -> QuecIotDataSendMode.QuecIotDataSendModeBLE
    else -> QuecIotDataSendMode.QuecIotDataSendModeAuto
}

/** Asks the device to report at high frequency while its panel is open, at most once per interval. */
internal fun enableHighFrequencyReporting(
    channelId: String?,
    productKey: String,
    deviceKey: String,
    activity: BaseActivity,
    scope: CoroutineScope,
    lastHighFrequencyChannelId: MutableState<String?>,
    lastHighFrequencyCommandAtMillis: MutableState<Long>,
    panelFixedSnapshotRequestJob: MutableState<Job?>,
    panelHighFrequencyRequestJob: MutableState<Job?>,
    highFrequencyKeepAliveJob: MutableState<Job?>,
    cachedTsl: State<CachedTsl?>,
    commandRepository: QuecDeviceCommandRepository,
    isLocalBleOnly: Boolean,
    activeChannelTypes: MutableState<Set<Int>>,
    localWriteParams: MutableState<Map<String, Any>>,
    localWritePendingUntil: MutableState<Map<String, Long>>,
    trigger: String,
    channel: String,
    preferredSendMode: QuecIotDataSendMode,
    isInitial: Boolean,
    is1200PowerTotalSplitEnabled: Boolean,
    isV3000EchargerPanel: Boolean,
) {
    // An explicit channelId wins over the channel reported by the trigger.
    val resolvedChannel = channelId ?: channel
    // The previous request is cancelled first, so only the latest trigger's request and follow-up
    // snapshot continue.
    panelHighFrequencyRequestJob.value?.cancel()
    panelHighFrequencyRequestJob.value = scope.launch {
        // The initial request is forced. BLE-only devices skip the HTTP part.
        commandRepository.enableHighFrequencyReporting(
            productKey = productKey,
            deviceKey = deviceKey,
            channelId = resolvedChannel,
            sendMode = preferredSendMode,
            cachedTsl = cachedTsl.value,
            force = isInitial,
            sendHttp = !isLocalBleOnly,
        ).onSuccess {
            // The bookkeeping is updated only on success, and a failure is only logged.
            lastHighFrequencyChannelId.value = resolvedChannel
            lastHighFrequencyCommandAtMillis.value = System.currentTimeMillis()
        }.onFailure {
            Log.w(TAG, compactLog("highFrequency", trigger, is1200PowerTotalSplitEnabled, isV3000EchargerPanel, it.message))
        }
        // After the high-frequency call ends, successful or not, a snapshot read is launched when
        // a TSL exists. It runs in the outer scope, so cancelling the high-frequency job does not
        // cancel it.
        cachedTsl.value?.let { tsl ->
            panelFixedSnapshotRequestJob.value = scope.launch {
                commandRepository.readCurrentProperties(resolvedChannel, tsl, sendMode = preferredSendMode, force = isInitial)
            }
        }
    }
}

/**
 * Converts a channel report to code → value, naming data points by their TSL id when the code is
 * missing. A STRUCT's member points become member code → value, as the home list and the widgets
 * read them.
 */
internal fun QuecIotDataPointsModel.toParamsMap(cachedTsl: CachedTsl?): Map<String, Any> =
    dps.orEmpty().mapNotNull { point ->
        val code = point.code?.takeIf { it.isNotBlank() }
            ?: cachedTsl?.properties?.firstOrNull { it.id == point.id }?.code
            ?: return@mapNotNull null
        // Data points with neither a code nor a TSL id match are skipped, and so are points whose
        // value DeviceStatusWidgetDataBridge cannot convert.
        val value = with(DeviceStatusWidgetDataBridge) { point.toAppValue(cachedTsl, code) } ?: return@mapNotNull null
        // When two points resolve to the same code, toMap keeps the later one.
        code to value
    }.toMap()
