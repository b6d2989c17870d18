/*
 * Holds one immutable chat entry for display; only id, role and text are required, and every other
 * field defaults to empty, null or false.
 */
package com.example.a5s.ai.model

data class UiChatMessage(
    val id: String,
    val role: ChatRole,
    val text: String,
    val sources: List<String> = emptyList(),
    val userQuery: String? = null,
    val vote: Int? = null,
    val mode: String? = null,
    val reasoning: String? = null,
    val showReasoning: Boolean = false,
    val showSources: Boolean = false,
    val modeSwitched: Boolean = false,
    val deviceOptions: List<DeviceStatOption> = emptyList(),
    val isLocalData: Boolean = false
)
