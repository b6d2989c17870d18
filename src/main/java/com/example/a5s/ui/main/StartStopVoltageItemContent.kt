/*
 * Renders the start/stop voltage pair at a lazy-list index as a card, together with its pending
 * flag and its commit callback.
 */
package com.example.a5s.ui.main

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

private class StartStopVoltageItemContent(
    private val items: List<StartStopVoltagePairUiState>,
    private val pendingCodes: Set<String>,
    private val state: StartStopVoltageUiState,
    private val onPairCommit: (StartStopVoltagePairUiState, String, String) -> Unit,
) {
    @Composable
    fun invoke(scope: LazyItemScope, index: Int) {
        val pair = items[index]
        // The card shows as pending while the whole-control marker code is queued, or while this
        // pair's start or cutoff code is queued.
        val pending = pendingCodes.contains("__start_stop_voltage_control__") ||
            pendingCodes.contains(pair.startCode) ||
            pendingCodes.contains(pair.cutoffCode)
        // The handler is remembered and is rebuilt only when the callback or the pair changes,
        // which keeps the card from receiving a new lambda on every recomposition.
        val commitHandler = remember(onPairCommit, pair) {
            StartStopVoltagePairCommitHandler(
                onPairCommit = onPairCommit,
                pair = pair,
            )
        }
        StartStopVoltagePairCard(
            pair = pair,
            pending = pending,
            invalidText = state.invalidText,
            onPairCommit = commitHandler,
        )
    }
}
