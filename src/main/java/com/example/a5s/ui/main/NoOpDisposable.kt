/*
 * Effect result whose dispose does nothing.
 */
package com.example.a5s.ui.main

import androidx.compose.runtime.DisposableEffectResult

internal class NoOpDisposable : DisposableEffectResult {
    override fun dispose() = Unit
}
