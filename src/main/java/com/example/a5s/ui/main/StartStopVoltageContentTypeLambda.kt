/*
 * Maps a lazy-list index to the content type of the pair at that index.
 */
package com.example.a5s.ui.main

private class StartStopVoltageContentTypeLambda(
    private val contentType: (Any?) -> Any?,
    private val items: List<StartStopVoltagePairUiState>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
