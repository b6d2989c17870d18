/*
 * Wraps a navigation step as a suspending function object: invoking it sets the shared destination
 * state to Settings.
 */
package com.example.a5s.ui.xml

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope

internal class DevicePanelSettingsAction(
    private val destination: MutableState<DevicePanelDestination>
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        destination.value = DevicePanelDestination.Settings
    }
}
