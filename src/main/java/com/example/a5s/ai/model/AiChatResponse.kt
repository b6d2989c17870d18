/*
 * Holds a chat reply with its sources and optional reasoning; every field has a default, so
 * AiChatResponse() is an empty, non-fallback reply.
 */
package com.example.a5s.ai.model

data class AiChatResponse(
    val answer: String = "",
    val sources: List<String> = emptyList(),
    val reasoning: String? = null,
    val mode: String? = null,
    val latency_ms: Int? = null,
    val is_fallback: Boolean = false
)
