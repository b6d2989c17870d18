/*
 * Effect result that, on dispose, passes its stored OTA state listener to the repository's
 * removeStateListener.
 */
package com.example.a5s.ui.main

import androidx.compose.runtime.DisposableEffectResult
import com.example.a5s.quec.QuecOtaRepository
import com.galrenex.sdk.ota.upgrade.v2.QuecOnOtaStateChangeListener

internal class RemoveStateListenerOnDispose(
    private val repository: QuecOtaRepository,
    private val listener: QuecOnOtaStateChangeListener,
) : DisposableEffectResult {
    override fun dispose() {
        repository.removeStateListener(listener)
    }
}
