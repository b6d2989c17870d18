/*
 * Shows one device's keys, connection details and a scrollable list of its properties, with a
 * full-width refresh button below the list. DevicePropertiesRoute accepts an optional state and
 * falls back to a sample device, then passes it to DevicePropertiesScreen, which builds the
 * layout. Each property becomes one PropertyRow. The back and refresh actions are only forwarded
 * as callbacks. The only thing the screen keeps across recompositions is the button's interaction
 * source.
 */
package com.example.a5s.ui.main

import androidx.compose.foundation.background
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.example.a5s.R
import com.example.a5s.ui.theme.FiveSTheme

@Composable
fun DevicePropertiesRoute(
    state: PropertiesUiState? = null,
    onRefreshModel: () -> Unit = {},
    onBack: () -> Unit,
    modifier: Modifier = Modifier
) {
    // Without a state, a sample device with its known properties is shown
    val shownState = state ?: PropertiesUiState(
        deviceName = "p11wwW",
        productKey = "YOUR_PRODUCT_KEY",
        deviceKey = "YOUR_DEVICE_KEY",
        properties = listOf(
            PropertyItem(stringResource(R.string.property_battery_percentage), "battery_percentage", "INT"),
            PropertyItem(stringResource(R.string.property_remain_time), "remain_time", "INT"),
            PropertyItem(stringResource(R.string.property_dc_input), "dc_data_input_hm", "STRUCT"),
            PropertyItem(stringResource(R.string.property_upper_discharge_limit), "upper_discharge_limit_us", "INT"),
            PropertyItem(stringResource(R.string.property_lower_discharge_limit), "lower_discharge_limit_us", "INT"),
            PropertyItem(stringResource(R.string.property_eco_quiet_mode), "eco_quite_mode_as", "BOOL"),
            PropertyItem(stringResource(R.string.property_machine_btn_light), "machine_btn_light_us", "ENUM")
        )
    )
    // Arguments go by position in the screen's order, back before refresh, which is not this
    // function's own parameter order. Swapping them would wire the refresh button to navigation.
    DevicePropertiesScreen(shownState, onBack, onRefreshModel, modifier)
}

@Composable
fun DevicePropertiesScreen(
    state: PropertiesUiState,
    onBack: () -> Unit,
    onRefreshModel: () -> Unit,
    modifier: Modifier = Modifier
) {
    // The outer column gives the whole screen its background and 18dp of side padding, so every
    // child below shares those edges.
    Column(
        modifier = modifier
            .fillMaxSize()
            .background(DashboardColors.bg)
            .padding(horizontal = 18.dp)
    ) {
        Spacer(Modifier.height(8.dp))
        // The device name serves as the bar's title, and the back callback goes to the bar.
        PanelTopBar(state.deviceName, onBack, titleColor = DashboardColors.textPrimary)
        Spacer(Modifier.height(14.dp))
        Text(stringResource(R.string.device_properties_product_key, state.productKey), color = DashboardColors.textSecondary)
        Text(stringResource(R.string.device_properties_device_key, state.deviceKey), color = DashboardColors.textSecondary)
        // Connection and last-received texts arrive already formatted in the state and are only
        // placed into string templates here.
        Text(stringResource(R.string.device_properties_connection, state.connectionStatusText), color = DashboardColors.textSecondary)
        Text(stringResource(R.string.device_properties_last_received, state.lastReceivedText), color = DashboardColors.textSecondary)
        Spacer(Modifier.height(34.dp))
        Text(
            stringResource(R.string.device_properties_title),
            color = DashboardColors.textSecondary,
            style = MaterialTheme.typography.headlineSmall.copy(fontWeight = FontWeight.Black)
        )
        Spacer(Modifier.height(18.dp))
        // weight(1f) gives the list whatever height is left between the header text and the button
        // box. Long lists then scroll while the button stays at the bottom.
        LazyColumn(
            modifier = Modifier.fillMaxWidth().weight(1f),
            verticalArrangement = Arrangement.spacedBy(18.dp)
        ) {
            // Rows are not keyed, so each PropertyItem maps to a row by its position in the list.
            items(state.properties) { item -> PropertyRow(item) }
            // This trailing 88dp spacer leaves empty room after the last row, so the list ends
            // with a gap above the button.
            item { Spacer(Modifier.height(88.dp)) }
        }
        Box(modifier = Modifier.fillMaxWidth().padding(bottom = 22.dp)) {
            // The interaction source is remembered once and shared by the button and
            // pressFeedback, so the feedback reacts to exactly the presses the button receives.
            val interactionSource = remember { MutableInteractionSource() }
            Button(
                onClick = onRefreshModel,
                modifier = Modifier.fillMaxWidth().height(52.dp).pressFeedback(interactionSource),
                shape = RoundedCornerShape(8.dp),
                colors = ButtonDefaults.buttonColors(
                    containerColor = FiveSTheme.colors.surfaceVariant,
                    contentColor = DashboardColors.textPrimary
                ),
                interactionSource = interactionSource
            ) { devicePropertiesRefreshLabel() }
        }
    }
}

/**
 * Each row shows the display name, then the value, then a secondary line with code, type and
 * description.
 */
@Composable
private fun PropertyRow(item: PropertyItem) {
    Column(Modifier.fillMaxWidth()) {
        Text(item.name, color = DashboardColors.textPrimary, style = MaterialTheme.typography.titleLarge.copy(fontWeight = FontWeight.SemiBold))
        Spacer(Modifier.height(8.dp))
        Text(item.value, color = DashboardColors.textPrimary, style = MaterialTheme.typography.bodyLarge.copy(fontWeight = FontWeight.Medium))
        Spacer(Modifier.height(4.dp))
        // The three fields fill one formatted string resource. For the sample battery item, the
        // code is battery_percentage and the type is INT.
        Text(stringResource(R.string.device_properties_meta, item.code, item.type, item.desc), color = DashboardColors.textSecondary)
    }
}
