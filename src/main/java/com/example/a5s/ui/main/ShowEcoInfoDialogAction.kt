/*
 * Click handler that sets the shared showEcoInfoDialog flag; repeated clicks keep it true.
 */
package com.example.a5s.ui.main

import androidx.compose.runtime.MutableState

internal class ShowEcoInfoDialogAction(private val showEcoInfoDialog: MutableState<Boolean>) :
    Function0<Unit> {
    override fun invoke() {
        showEcoInfoDialog.value = true
    }
}
