/*
 * Click handler that sets the shared showGeneratorChargingModeInfoDialog flag to true; repeated
 * clicks keep it true.
 */
package com.example.a5s.ui.main

import androidx.compose.runtime.MutableState

internal class ShowGeneratorChargingModeInfoDialogAction(
    private val showGeneratorChargingModeInfoDialog: MutableState<Boolean>,
) : Function0<Unit> {
    override fun invoke() {
        showGeneratorChargingModeInfoDialog.value = true
    }
}
