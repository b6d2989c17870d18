/*
 * Renders one device settings section as a column of rows, with a toggle row or a value row for
 * each item and dividers between them. The instance holds the section, the set of codes that have
 * writes in progress, and the screen's callbacks and dialog flags, and reads them for each item
 * during composition. A row whose code is in pendingCodes is disabled, so that setting cannot be
 * changed again until the caller removes its code. Info buttons either set a shared MutableState
 * flag or pass outputPortMemoryInfoMessageRes to a helper, so the caller decides which dialog
 * appears. Value clicks go to deviceSettingsValueClick together with the navigation callbacks and
 * editingValueItem.
 */
package com.example.a5s.ui.main

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.HorizontalDivider
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/**
 * Every MutableState here is owned by the caller, so a flag set in a click handler shows up
 * wherever the caller reads it. Section and pendingCodes are plain values fixed for each instance,
 * so updated rows need a new instance.
 */
internal class DeviceSettingsSectionContent(
    private val section: SettingsSection,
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
    private val showXt60InputModeInfoDialog: MutableState<Boolean>
) {
    /**
     * Rows go into a nested full-width Column with top arrangement and start alignment, one row
     * per section item in list order.
     */
    @Composable
    operator fun invoke(
        card: ColumnScope
    ) {

        Column(
            modifier = Modifier.fillMaxWidth(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            section.items.forEachIndexed { index, item ->
                when (item) {
                    is SettingsItem.Toggle -> {
                        // A toggle without a code can never be marked pending, so it stays
                        // enabled. One with code "A" is disabled while pendingCodes contains "A".
                        val enabled = item.code == null || !pendingCodes.contains(item.code)
                        ToggleRow(
                            item = item,
                            checked = item.checked,
                            enabled = enabled,
                            onToggleChange = remember(item, onToggleSetting) {
                                // Keyed on item and onToggleSetting, so the handler is rebuilt
                                // when either changes and is otherwise kept stable across
                                // recompositions.
                                deviceSettingsToggleHandler(item, onToggleSetting)
                            },
                            onInfoClick = when {
                                // Branches are tested in order and the first matching predicate
                                // chooses the info action. A code that matches none gives null,
                                // which is passed to ToggleRow as onInfoClick.
                                isEcoSettingCode(item.code) ->
                                    remember { { showEcoInfoDialog.value = true } }
                                // Unlike the flag branches, this one is keyed on item, because the
                                // helper receives the item itself along with the message-resource
                                // state.
                                isOutputPortMemorySettingCode(item.code) ->
                                    remember(item) { deviceSettingsOutputPortInfo(item, outputPortMemoryInfoMessageRes) }
                                isAcPortMemorySettingCode(item.code) ->
                                    remember { { showAcPortMemoryInfoDialog.value = true } }
                                isDcPortMemorySettingCode(item.code) ->
                                    remember { { showDcPortMemoryInfoDialog.value = true } }
                                isGeneratorChargingModeSettingCode(item.code) ->
                                    remember {
                                        { showGeneratorChargingModeInfoDialog.value = true }
                                    }
                                else -> null
                            }
                        )
                    }
                    is SettingsItem.Value -> {
                        // Navigation rows are always enabled; editable rows are disabled while a write is pending
                        val enabled = when (item.code) {
                            "__device_info__", "__device_share__", "__laboratory__", "__device_ota__" -> true
                            "__charge_discharge_limits__" -> !pendingCodes.contains("__charge_discharge_limits__")
                            "__start_stop_voltage_control__" -> !pendingCodes.contains("__start_stop_voltage_control__")
                            "__configure_wifi__" -> true
                            else -> item.editor != SettingEditor.None && item.code != null && !pendingCodes.contains(item.code)
                        }
                        // For an ordinary row, enabled needs an editor other than
                        // SettingEditor.None, a non-null code and no pending write. For example, a
                        // row with code "A" and an editor is disabled while pendingCodes holds
                        // "A". The limits and voltage-control rows check their own marker codes in
                        // pendingCodes in the same way.
                        ValueRow(
                            item = item,
                            displayValue = item.displayValue,
                            enabled = enabled,
                            onClick = remember(
                                item,
                                onOpenDeviceInfo,
                                onOpenDeviceShare,
                                onOpenLaboratory,
                                onOpenOta,
                                onOpenChargeDischargeLimits,
                                onOpenStartStopVoltageControl,
                                onConfigureWifi
                            ) {
                                // Every navigation callback is also a remember key, so replacing
                                // any one of them produces a new click handler instead of keeping
                                // one that calls the old callback.
                                deviceSettingsValueClick(
                                    item,
                                    onOpenDeviceInfo,
                                    onOpenDeviceShare,
                                    onOpenLaboratory,
                                    onOpenOta,
                                    onOpenChargeDischargeLimits,
                                    onOpenStartStopVoltageControl,
                                    onConfigureWifi,
                                    editingValueItem
                                )
                            },
                            onInfoClick = when {
                                // Value rows test the charger start voltage, AC charge stop, DC
                                // output voltage and XT60 input mode codes before the port-memory
                                // and generator codes that toggle rows also use. The first match
                                // wins.
                                isECharger1200StartVoltageSettingCode(item.code) ->
                                    remember {
                                        { showEChargerStartVoltageInfoDialog.value = true }
                                    }
                                isAcChargeStopSettingCode(item.code) ->
                                    remember { { showAcChargeStopInfoDialog.value = true } }
                                isDcOutputVoltageSettingCode(item.code) ->
                                    remember { { showDcVoltageInfoDialog.value = true } }
                                isXt60InputModeSettingCode(item.code) ->
                                    remember { { showXt60InputModeInfoDialog.value = true } }
                                isOutputPortMemorySettingCode(item.code) ->
                                    remember(item) { deviceSettingsOutputPortInfo(item, outputPortMemoryInfoMessageRes) }
                                isAcPortMemorySettingCode(item.code) ->
                                    remember { { showAcPortMemoryInfoDialog.value = true } }
                                isDcPortMemorySettingCode(item.code) ->
                                    remember { { showDcPortMemoryInfoDialog.value = true } }
                                isGeneratorChargingModeSettingCode(item.code) ->
                                    remember {
                                        { showGeneratorChargingModeInfoDialog.value = true }
                                    }
                                else -> null
                            }
                        )
                    }
                }
                // Dividers go only between rows. With three items lastIndex is 2, so dividers
                // follow indices 0 and 1, and a one-item section gets none. Each divider is inset
                // 24dp on both sides.
                if (index != section.items.lastIndex) {
                    HorizontalDivider(
                        modifier = Modifier.padding(horizontal = 24.dp),
                        color = settingsDivider
                    )
                }
            }
        }
    }

}
