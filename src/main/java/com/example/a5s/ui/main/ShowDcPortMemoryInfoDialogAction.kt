/*
 * Click handler that sets the shared showDcPortMemoryInfoDialog flag; repeated clicks keep it
 * true.
 */
package com.example.a5s.ui.main

import androidx.compose.runtime.MutableState

internal class ShowDcPortMemoryInfoDialogAction(private val showDcPortMemoryInfoDialog: MutableState<Boolean>) :
    Function0<Unit> {
    override fun invoke() {
        showDcPortMemoryInfoDialog.value = true
    }
}
