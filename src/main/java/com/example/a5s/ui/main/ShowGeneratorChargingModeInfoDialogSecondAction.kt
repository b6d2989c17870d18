/*
 * Sets the same shared showGeneratorChargingModeInfoDialog flag to true as
 * ShowGeneratorChargingModeInfoDialogAction does, with the same effect.
 */
package com.example.a5s.ui.main

import androidx.compose.runtime.MutableState

internal class ShowGeneratorChargingModeInfoDialogSecondAction(
    private val showGeneratorChargingModeInfoDialog: MutableState<Boolean>,
) : Function0<Unit> {
    override fun invoke() {
        showGeneratorChargingModeInfoDialog.value = true
    }
}
