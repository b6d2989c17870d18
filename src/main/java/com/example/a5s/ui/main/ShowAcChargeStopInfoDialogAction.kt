/*
 * Click handler that sets the shared showAcChargeStopInfoDialog flag; repeated clicks keep it
 * true.
 */
package com.example.a5s.ui.main

import androidx.compose.runtime.MutableState

internal class ShowAcChargeStopInfoDialogAction(private val showAcChargeStopInfoDialog: MutableState<Boolean>) :
    Function0<Unit> {
    override fun invoke() {
        showAcChargeStopInfoDialog.value = true
    }
}
