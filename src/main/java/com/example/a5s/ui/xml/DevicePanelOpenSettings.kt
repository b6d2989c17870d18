/*
 * Switches the panel's shared destination state to Settings when invoked; the CoroutineScope
 * argument is ignored and repeating the write changes nothing.
 */
package com.example.a5s.ui.xml

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope

/** 将面板目标切换到设置页。 */
private class DevicePanelOpenSettings(private val destination: MutableState<DevicePanelDestination>) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        destination.value = DevicePanelDestination.Settings
    }
}
