/*
 * Sets the same shared showDcPortMemoryInfoDialog flag to true as ShowDcPortMemoryInfoDialogAction
 * does.
 */
package com.example.a5s.ui.main

import androidx.compose.runtime.MutableState

internal class ShowDcPortMemoryInfoDialogSecondAction(
    private val showDcPortMemoryInfoDialog: MutableState<Boolean>,
) : Function0<Unit> {
    override fun invoke() {
        showDcPortMemoryInfoDialog.value = true
    }
}
