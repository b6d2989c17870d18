/*
 * Renders one settings section as an item of a lazy list: it looks up the section by index, shows
 * its title when there is one, and puts the section's content inside a flat rounded card. The
 * class itself holds no logic beyond layout. Every callback and every MutableState it receives is
 * passed unchanged to DeviceSettingsSectionContent, which builds the rows. The dialog and editing
 * states are therefore shared with the caller: a write made by the content, such as setting a
 * dialog flag to true or setting editingValueItem, is seen by whoever owns the same state object.
 */
package com.example.a5s.ui.main

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

/**
 * The fields are fixed when the object is built, so the caller needs a new instance to change the
 * list, the pending codes or any callback. The MutableState fields work differently: they are live
 * references, so new values flow through them without rebuilding.
 */
private class DeviceSettingsSectionItem(
    private val items: List<SettingsSection>,
    private val onToggleSetting: (String, Any) -> Unit,
    private val pendingCodes: Set<String>,
    private val onOpenDeviceInfo: () -> Unit,
    private val onOpenDeviceShare: () -> Unit,
    private val onOpenLaboratory: () -> Unit,
    private val onOpenOta: () -> Unit,
    private val onOpenChargeDischargeLimits: () -> Unit,
    private val onOpenStartStopVoltageControl: () -> Unit,
    private val onConfigureWifi: () -> Unit,
    private val showEcoInfoDialog: MutableState<Boolean>,
    private val outputPortMemoryInfoMessageRes: MutableState<Int?>,
    private val showAcPortMemoryInfoDialog: MutableState<Boolean>,
    private val showDcPortMemoryInfoDialog: MutableState<Boolean>,
    private val showGeneratorChargingModeInfoDialog: MutableState<Boolean>,
    private val editingValueItem: MutableState<SettingsItem.Value?>,
    private val showEChargerStartVoltageInfoDialog: MutableState<Boolean>,
    private val showAcChargeStopInfoDialog: MutableState<Boolean>,
    private val showDcVoltageInfoDialog: MutableState<Boolean>,
    private val showXt60InputModeInfoDialog: MutableState<Boolean>,
) {
    @Composable
    fun invoke(scope: LazyItemScope, index: Int) {
        // The index comes from the caller's lazy list and must be within items, or the lookup
        // throws IndexOutOfBoundsException.
        val section = items[index]
        // The negative offset moves the whole block up 12dp when drawn, but it does not change the
        // space the item takes in the list.
        Column(
            modifier = Modifier.offset(y = (-12).dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            // A title that is empty or only whitespace drops the header completely, so the card
            // starts at the top of the column with no 10dp gap.
            if (section.title.isNotBlank()) {
                Text(
                    text = section.title,
                    style = MaterialTheme.typography.titleSmall.copy(
                        fontWeight = FontWeight.Medium,
                    ),
                    color = settingsSubText,
                    modifier = Modifier.padding(start = 4.dp, bottom = 10.dp),
                )
            }
            // With zero elevation the card casts no shadow, so only the settingsCard container
            // color sets it apart from the background.
            Card(
                modifier = Modifier.fillMaxWidth(),
                shape = RoundedCornerShape(18.dp),
                colors = CardDefaults.cardColors(containerColor = settingsCard),
                elevation = CardDefaults.cardElevation(
                    defaultElevation = 0.dp,
                ),
            ) {
                // A fresh content object is built on each recomposition and then invoked with the
                // Card's ColumnScope (this), so the rows it emits are laid out in the card's
                // column.
                DeviceSettingsSectionContent(
                    section = section,
                    onToggleSetting = onToggleSetting,
                    pendingCodes = pendingCodes,
                    onOpenDeviceInfo = onOpenDeviceInfo,
                    onOpenDeviceShare = onOpenDeviceShare,
                    onOpenLaboratory = onOpenLaboratory,
                    onOpenOta = onOpenOta,
                    onOpenChargeDischargeLimits = onOpenChargeDischargeLimits,
                    onOpenStartStopVoltageControl = onOpenStartStopVoltageControl,
                    onConfigureWifi = onConfigureWifi,
                    showEcoInfoDialog = showEcoInfoDialog,
                    outputPortMemoryInfoMessageRes = outputPortMemoryInfoMessageRes,
                    showAcPortMemoryInfoDialog = showAcPortMemoryInfoDialog,
                    showDcPortMemoryInfoDialog = showDcPortMemoryInfoDialog,
                    showGeneratorChargingModeInfoDialog = showGeneratorChargingModeInfoDialog,
                    editingValueItem = editingValueItem,
                    showEChargerStartVoltageInfoDialog = showEChargerStartVoltageInfoDialog,
                    showAcChargeStopInfoDialog = showAcChargeStopInfoDialog,
                    showDcVoltageInfoDialog = showDcVoltageInfoDialog,
                    showXt60InputModeInfoDialog = showXt60InputModeInfoDialog,
                )(this)
            }
        }
    }
}
