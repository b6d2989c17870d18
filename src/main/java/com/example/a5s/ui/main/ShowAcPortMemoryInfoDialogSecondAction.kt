/*
 * Sets the same shared showAcPortMemoryInfoDialog flag to true as ShowAcPortMemoryInfoDialogAction
 * does.
 */
package com.example.a5s.ui.main

import androidx.compose.runtime.MutableState

internal class ShowAcPortMemoryInfoDialogSecondAction(
    private val showAcPortMemoryInfoDialog: MutableState<Boolean>,
) : Function0<Unit> {
    override fun invoke() {
        showAcPortMemoryInfoDialog.value = true
    }
}
