/*
 * Click handler that sets the shared showXt60InputModeInfoDialog flag; repeated clicks keep it
 * true.
 */
package com.example.a5s.ui.main

import androidx.compose.runtime.MutableState

internal class ShowXt60InputModeInfoDialogAction(private val showXt60InputModeInfoDialog: MutableState<Boolean>) :
    Function0<Unit> {
    override fun invoke() {
        showXt60InputModeInfoDialog.value = true
    }
}
