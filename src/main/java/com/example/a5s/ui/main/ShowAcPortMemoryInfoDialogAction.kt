/*
 * Click handler that sets the shared showAcPortMemoryInfoDialog flag; repeated clicks keep it
 * true.
 */
package com.example.a5s.ui.main

import androidx.compose.runtime.MutableState

internal class ShowAcPortMemoryInfoDialogAction(private val showAcPortMemoryInfoDialog: MutableState<Boolean>) :
    Function0<Unit> {
    override fun invoke() {
        showAcPortMemoryInfoDialog.value = true
    }
}
