/*
 * Immutable snapshot of the automation screen: cards, loading and refresh flags, status text, and
 * the ids and scene keys with actions in flight.
 */
package com.example.a5s.ui.xml

data class AutomationUiState(
    val cards: List<AutomationCardItem> = emptyList(),
    val loading: Boolean = false,
    val swipeRefreshing: Boolean = false,
    val status: String = "",
    val togglingIds: Set<Long> = emptySet(),
    val pendingEnabledStates: Map<Long, Boolean> = emptyMap(),
    val playingSceneKeys: Set<String> = emptySet(),
    val successSceneKeys: Set<String> = emptySet()
)
