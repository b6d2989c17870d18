/*
 * Handles a click on a settings row: a Value whose code matches one of seven reserved codes runs
 * that code's callback, and any other Value with an editor is stored in editingValueItem. It
 * implements Function0 so it fits a no-argument click parameter.
 */
package com.example.a5s.ui.main

import androidx.compose.runtime.MutableState

internal class ItemClickAction(
    private val item: SettingsItem,
    private val onOpenDeviceInfo: () -> Unit,
    private val onOpenDeviceShare: () -> Unit,
    private val onOpenLaboratory: () -> Unit,
    private val onOpenOta: () -> Unit,
    private val onOpenChargeDischargeLimits: () -> Unit,
    private val onOpenStartStopVoltageControl: () -> Unit,
    private val onConfigureWifi: () -> Unit,
    private val editingValueItem: MutableState<SettingsItem.Value?>,
) : Function0<Unit> {
    override fun invoke() {
        // The cast throws unless item is a SettingsItem.Value and smart-casts item for the later
        // checks; the first matching code returns.
        if ((item as SettingsItem.Value).code == "__device_info__") {
            onOpenDeviceInfo()
            return
        }
        if (item.code == "__device_share__") {
            onOpenDeviceShare()
            return
        }
        if (item.code == "__laboratory__") {
            onOpenLaboratory()
            return
        }
        if (item.code == "__device_ota__") {
            onOpenOta()
            return
        }
        if (item.code == "__charge_discharge_limits__") {
            onOpenChargeDischargeLimits()
            return
        }
        if (item.code == "__start_stop_voltage_control__") {
            onOpenStartStopVoltageControl()
            return
        }
        if (item.code == "__configure_wifi__") {
            onConfigureWifi()
            return
        }
        // Unreserved items whose editor is None leave the state unchanged.
        if (item.editor != SettingEditor.None) {
            editingValueItem.value = item
        }
    }
}
