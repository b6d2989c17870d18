/*
 * Maps a lazy-list index to the key computed for that pair.
 */
package com.example.a5s.ui.main

private class StartStopVoltageKeyLambda(
    private val key: (Any?) -> Any,
    private val items: List<StartStopVoltagePairUiState>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
