package com.example.a5s.ui.main

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Settings
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.a5s.R
import com.example.a5s.ui.theme.FiveSTheme

/**
 * Top bar of the device dashboards: back, the device title, the Wi-Fi/BLE link badges, an optional
 * battery figure, and the settings button, which shows the header refresh progress around it.
 */
@Composable
fun DashboardHeader(
    title: String,
    showWifiStatus: Boolean = false,
    wifiConnected: Boolean = false,
    showBleStatus: Boolean = false,
    bleConnected: Boolean = false,
    showRefreshProgress: Boolean = false,
    refreshProgress: Float = 0f,
    showBattery: Boolean = false,
    batteryPercent: Float = 0f,
    onBack: () -> Unit,
    onOpenSettings: () -> Unit,
    modifier: Modifier = Modifier,
) {
    val colors = FiveSTheme.colors
    PanelTopBar(
        title = title,
        onBack = onBack,
        modifier = modifier,
        actions = {
            if (showBattery) {
                Text(text = "${batteryPercent.toInt()}%", color = colors.textSecondary, fontSize = 13.sp)
            }
            if (showWifiStatus) {
                Image(
                    painter = painterResource(if (wifiConnected) R.drawable.ic_transport_wifi_online else R.drawable.ic_transport_wifi_offline),
                    contentDescription = null,
                    modifier = Modifier.size(20.dp)
                )
            }
            if (showBleStatus) {
                Image(
                    painter = painterResource(if (bleConnected) R.drawable.ic_transport_ble_online else R.drawable.ic_transport_ble_offline),
                    contentDescription = null,
                    modifier = Modifier.size(20.dp)
                )
            }
            Box(contentAlignment = Alignment.Center) {
                if (showRefreshProgress) {
                    CircularProgressIndicator(
                        progress = { refreshProgress.coerceIn(0f, 1f) },
                        modifier = Modifier.size(40.dp),
                        color = colors.primary,
                        strokeWidth = 2.dp
                    )
                }
                IosCircleIconButton(onClick = onOpenSettings) {
                    Icon(Icons.Outlined.Settings, contentDescription = null, tint = colors.iconPrimary)
                }
            }
        }
    )
}
