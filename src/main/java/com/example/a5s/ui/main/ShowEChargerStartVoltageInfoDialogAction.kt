/*
 * Click handler that sets the shared showEChargerStartVoltageInfoDialog flag to true; repeated
 * clicks keep it true.
 */
package com.example.a5s.ui.main

import androidx.compose.runtime.MutableState

internal class ShowEChargerStartVoltageInfoDialogAction(
    private val showEChargerStartVoltageInfoDialog: MutableState<Boolean>,
) : Function0<Unit> {
    override fun invoke() {
        showEChargerStartVoltageInfoDialog.value = true
    }
}
