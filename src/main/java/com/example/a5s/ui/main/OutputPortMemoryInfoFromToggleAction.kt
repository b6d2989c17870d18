/*
 * Stores the nullable Int that resolveOutputPortMemoryInfoMessageRes returns for a Toggle item's
 * code; the cast throws for other item kinds.
 */
package com.example.a5s.ui.main

import androidx.compose.runtime.MutableState

internal class OutputPortMemoryInfoFromToggleAction(
    private val item: SettingsItem,
    private val outputPortMemoryInfoMessageRes: MutableState<Int?>,
) : Function0<Unit> {
    override fun invoke() {
        outputPortMemoryInfoMessageRes.value = resolveOutputPortMemoryInfoMessageRes((item as SettingsItem.Toggle).code)
    }
}
