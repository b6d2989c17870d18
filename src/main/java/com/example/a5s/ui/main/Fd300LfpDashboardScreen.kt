package com.example.a5s.ui.main

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.withFrameNanos
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.example.a5s.R

@Composable
fun Fd300LfpDashboardScreen(
    state: Fd300LfpDashboardUiState,
    showHeaderRefreshProgress: Boolean,
    headerRefreshProgress: Float,
    onBack: () -> Unit,
    onOpenSettings: () -> Unit,
    onOpenDetail: (Fd300LfpDetailAnchor) -> Unit,
    onOpenBatteryDetail: () -> Unit,
    onToggleDcOutput: (Boolean) -> Unit,
    onToggleUsbOutput: (Boolean) -> Unit,
    dcOutputLoading: Boolean = false,
    dcOutputToggleEnabled: Boolean = true,
    usbOutputLoading: Boolean = false,
    usbOutputToggleEnabled: Boolean = true,
    entryRevealProgress: Float = 1f,
    modifier: Modifier = Modifier,
) {
    var motionReady by remember { mutableStateOf(false) }

    // Wait two frames after first composition before enabling motion.
    LaunchedEffect(Unit) {
        motionReady = false
        // Keyed on Unit, so this runs once each time the screen enters composition.
        // Fd300EnergyPanel always gets motionReady = false for at least the first two frames.
        withFrameNanos { }
        withFrameNanos { }
        motionReady = true
    }

    // Background comes before verticalScroll, so it fills the viewport. The navigation-bar and
    // side padding come after it, so they scroll with the content.
    Column(
        modifier = modifier
            .fillMaxSize()
            .background(DashboardColors.bg)
            .verticalScroll(rememberScrollState())
            .navigationBarsPadding()
            .padding(horizontal = 15.dp),
    ) {
        Spacer(Modifier.height(8.dp))
        // The -7dp offset pulls the header up into the 8dp spacer above it, leaving about 1dp of
        // visible top gap. The panel below uses the same offset, so the 6dp gap between them
        // stays.
        DashboardHeader(
            title = state.title,
            showWifiStatus = state.showWifiStatus,
            wifiConnected = state.wifiConnected,
            showBleStatus = state.showBleStatus,
            bleConnected = state.bleConnected,
            showRefreshProgress = showHeaderRefreshProgress,
            refreshProgress = headerRefreshProgress,
            onBack = onBack,
            onOpenSettings = onOpenSettings,
            modifier = Modifier
                .offset(y = (-7).dp)
                .padding(horizontal = 3.dp),
        )
        Spacer(Modifier.height(6.dp))
        Fd300EnergyPanel(
            state = state,
            onOpenDetail = onOpenDetail,
            onOpenBatteryDetail = onOpenBatteryDetail,
            motionReady = motionReady,
            modifier = Modifier.offset(y = (-7).dp),
        )
        // offset moves only where the cards are drawn. The Column is still measured at its
        // unshifted position, so the cards overlap the bottom 73dp of the energy panel, and the
        // scroll range keeps 73dp of blank space after the last spacer.
        Column(
            modifier = Modifier.offset(y = (-73).dp),
        ) {
            Spacer(Modifier.height(18.dp))
            Fd300OutputCard(
                title = stringResource(R.string.dashboard_dc_output),
                iconRes = R.drawable.ic_fd300_line_dc,
                enabled = state.dcOutputEnabled,
                loading = dcOutputLoading,
                toggleEnabled = dcOutputToggleEnabled,
                onToggle = onToggleDcOutput,
            )
            Spacer(Modifier.height(12.dp))
            Fd300OutputCard(
                title = stringResource(R.string.fd300_usb_output),
                iconRes = R.drawable.ic_fd300_line_usb,
                enabled = state.usbOutputEnabled,
                loading = usbOutputLoading,
                toggleEnabled = usbOutputToggleEnabled,
                onToggle = onToggleUsbOutput,
            )
            Spacer(Modifier.height(20.dp))
        }
    }
}

private val Fd300EnergyBadgeSize = 48.dp
private val Fd300RightEnergyTextGap = 12.dp
private val Fd300TopAnchorY = 27.dp
private val Fd300BottomAnchorY = 344.dp
private val Fd300BatteryVisualDiameter = 206.dp
