package com.example.a5s.ui.main

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.example.a5s.R
import com.example.a5s.quec.QuecOtaRepository
import com.example.a5s.ui.theme.FiveSTheme
import com.example.a5s.ui.xml.SessionStore
import com.galrenex.sdk.ota.upgrade.entry.QuecOTAStateModel
import com.galrenex.sdk.ota.upgrade.entry.QuecOTAStateModel.QuecOTAState
import com.galrenex.sdk.ota.upgrade.entry.QuecOtaInfo

internal val otaPrimary: Color
    @Composable get() = FiveSTheme.colors.primary

internal val otaSubText: Color
    @Composable get() = FiveSTheme.colors.textSecondary

/** Copies the device and confirm status of a state report onto the plan, when both name the same plan. */
internal fun QuecOtaInfo?.syncDeviceStatusFrom(state: QuecOTAStateModel?): QuecOtaInfo? {
    val info = this ?: return null
    if (state == null || state.planId != info.planId) return info
    return info.copy(deviceStatus = state.deviceStatus, userConfirmStatus = state.userConfirmStatus)
}

/** What the plan card offers for the current upgrade state. */
private fun otaActionFor(info: QuecOtaInfo?, state: QuecOTAStateModel?): OtaAction = when {
    info == null -> OtaAction.Refresh
    state == null || state.planId != info.planId -> OtaAction.Start
    state.state == QuecOTAState.QuecOTAUpgradeEmpty -> OtaAction.Start
    state.state == QuecOTAState.QuecOTAUpgradeWait || state.state == QuecOTAState.QuecOTAUpgrading -> OtaAction.Stop
    state.state == QuecOTAState.QuecOTAUpgradeFailure -> OtaAction.Retry
    state.state == QuecOTAState.QuecOTAUpgradeExpired -> OtaAction.Refresh
    else -> OtaAction.None
}

/** Words for an upgrade state; none while no upgrade runs. */
private fun otaStatusText(state: QuecOTAState): Int? = when (state) {
    QuecOTAState.QuecOTAUpgradeEmpty -> null
    QuecOTAState.QuecOTAUpgradeWait -> R.string.ota_status_waiting
    QuecOTAState.QuecOTAUpgrading -> R.string.ota_status_upgrading
    QuecOTAState.QuecOTAUpgradeSuccess -> R.string.ota_status_success
    QuecOTAState.QuecOTAUpgradeFailure -> R.string.ota_status_failed
    QuecOTAState.QuecOTAUpgradeExpired -> R.string.ota_status_expired
}

private fun otaActionText(action: OtaAction): Int = when (action) {
    OtaAction.Start -> R.string.ota_action_start
    OtaAction.Retry -> R.string.ota_action_retry
    OtaAction.Stop -> R.string.ota_action_stop
    else -> R.string.ota_action_refresh
}

@Composable
internal fun OtaCard(content: @Composable ColumnScope.() -> Unit) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .background(FiveSTheme.colors.cardBackground, RoundedCornerShape(18.dp)),
        content = content,
    )
}

@Composable
internal fun OtaLoadingCard() {
    OtaCard(content = otaLoadingContent)
}

@Composable
internal fun OtaMessageCard(title: String, message: String) {
    OtaCard {
        Column(Modifier.padding(18.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            Text(title, color = FiveSTheme.colors.textPrimary)
            Text(message, color = otaSubText)
        }
    }
}

/**
 * Firmware upgrade of one device: loads the cloud's plan and the current versions, starts, stops
 * or retries the plan, and follows the SDK's state reports until the upgrade ends, then loads again.
 */
@Composable
fun DeviceOtaRoute(
    productKey: String?,
    deviceKey: String?,
    deviceName: String,
    onBack: () -> Unit,
    onOpenOtaPanel: (QuecOtaInfo) -> Unit,
) {
    val context = LocalContext.current
    val repository = remember { QuecOtaRepository() }
    val planInfo = remember { mutableStateOf<QuecOtaInfo?>(null) }
    val currentVersions = remember { mutableStateOf<List<QuecOtaInfo.ComVer>>(emptyList()) }
    val otaState = remember { mutableStateOf<QuecOTAStateModel?>(null) }
    val displayName = remember { mutableStateOf(deviceName) }
    val errorMessage = remember { mutableStateOf<String?>(null) }
    val loading = remember { mutableStateOf(true) }
    val reload = remember { mutableStateOf(0) }
    val signedIn = SessionStore.token != null

    LaunchedEffect(reload.value) {
        if (!signedIn) return@LaunchedEffect
        loading.value = true
        loadDeviceOta(this, repository, productKey, deviceKey, deviceName, planInfo, currentVersions, otaState, displayName, context, errorMessage)
        loading.value = false
    }
    DisposableEffect(productKey, deviceKey) {
        val listener = repository.addStateListener { state ->
            if (state.pk == productKey && state.dk == deviceKey) {
                otaState.value = state
                planInfo.value = planInfo.value.syncDeviceStatusFrom(state)
                if (state.state == QuecOTAState.QuecOTAUpgradeSuccess || state.state == QuecOTAState.QuecOTAUpgradeFailure) reload.value += 1
            }
        }
        onDispose { repository.removeStateListener(listener) }
    }

    Column(Modifier.fillMaxSize().background(FiveSTheme.colors.background)) {
        PanelTopBar(title = displayName.value, onBack = onBack)
        LazyColumn(Modifier.padding(horizontal = 18.dp)) {
            when {
                !signedIn -> item(content = otaSignInRequiredItem)
                loading.value -> item(content = otaLoadingItem)
                else -> {
                    errorMessage.value?.let { message ->
                        item { OtaMessageCard(title = displayName.value, message = message) }
                        item(content = otaSpacerItem)
                    }
                    currentVersions.value.forEach { version ->
                        item { Text("${version.comNo}  ${version.cver}", color = otaSubText) }
                    }
                    planInfo.value?.let { info ->
                        item(content = otaSpacerItem)
                        item { OtaPlanCard(info, otaState.value, repository, onOpen = { onOpenOtaPanel(info) }, onRefresh = { reload.value += 1 }) }
                    }
                }
            }
        }
    }
}

@Composable
private fun OtaPlanCard(
    info: QuecOtaInfo,
    state: QuecOTAStateModel?,
    repository: QuecOtaRepository,
    onOpen: () -> Unit,
    onRefresh: () -> Unit,
) {
    val error = remember { mutableStateOf<String?>(null) }
    OtaCard {
        Column(Modifier.padding(18.dp).clickable(onClick = onOpen), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            Text(info.planName, color = FiveSTheme.colors.textPrimary)
            info.comVerList.orEmpty().forEach { Text("${it.comNo}: ${it.cver} → ${it.tver}", color = otaSubText) }
            Text(info.upgradeVersionInfo, color = otaSubText)
            if (state != null && state.planId == info.planId) {
                otaStatusText(state.state)?.let { Text(stringResource(it), color = otaPrimary) }
                LinearProgressIndicator(progress = { if (state.state == QuecOTAState.QuecOTAUpgradeSuccess) 1f else state.progress.toFloat().coerceIn(0f, 1f) }, modifier = Modifier.fillMaxWidth())
            }
            error.value?.let { Text(it, color = FiveSTheme.colors.error) }
            val action = otaActionFor(info, state)
            if (action != OtaAction.None) {
                TextButton(onClick = {
                    val result = when (action) {
                        OtaAction.Start, OtaAction.Retry -> repository.startOta(info)
                        OtaAction.Stop -> repository.stopOta(info)
                        else -> Result.success(onRefresh())
                    }
                    error.value = result.exceptionOrNull()?.message
                }) { Text(stringResource(otaActionText(action)), color = otaPrimary) }
            }
        }
    }
}
