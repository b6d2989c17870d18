/*
 * Click handler that sets the shared showDcVoltageInfoDialog flag; repeated clicks keep it true.
 */
package com.example.a5s.ui.main

import androidx.compose.runtime.MutableState

internal class ShowDcVoltageInfoDialogAction(private val showDcVoltageInfoDialog: MutableState<Boolean>) :
    Function0<Unit> {
    override fun invoke() {
        showDcVoltageInfoDialog.value = true
    }
}
