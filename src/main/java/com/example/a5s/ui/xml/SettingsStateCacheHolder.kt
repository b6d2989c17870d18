/*
 * Memoizes one SettingsUiState: get returns the cached state while the input equals the previous
 * input, otherwise runs the builder and stores both input and result.
 */
package com.example.a5s.ui.xml

import com.example.a5s.ui.main.SettingsUiState

internal class SettingsStateCacheHolder {
    private var input: SettingsStateCacheInput? = null
    private var state: SettingsUiState? = null

    fun get(input: SettingsStateCacheInput, builder: () -> SettingsUiState): SettingsUiState {
        val cached = state
        if (cached != null && this.input == input) {
            return cached
        }
        val next = builder()
        this.input = input
        state = next
        return next
    }
}
