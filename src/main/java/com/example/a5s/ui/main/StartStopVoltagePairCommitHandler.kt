/*
 * Binds one pair to a three-argument commit callback, so the card only passes the two raw strings.
 */
package com.example.a5s.ui.main

internal class StartStopVoltagePairCommitHandler(
    private val onPairCommit: (StartStopVoltagePairUiState, String, String) -> Unit,
    private val pair: StartStopVoltagePairUiState,
) : (String, String) -> Unit {
    override fun invoke(startRaw: String, cutoffRaw: String) {
        onPairCommit(pair, startRaw, cutoffRaw)
    }
}
