/*
 * Bundles message history, query, language and meta into one request; model defaults to "flash",
 * effort to "medium", and mode to null.
 */
package com.example.a5s.ai.model

data class AiChatRequest(
    val messages: List<ChatMessage>,
    val query: String,
    val lang: String,
    val model: String = "flash",
    val effort: String = "medium",
    val mode: String? = null,
    val meta: AiChatMeta
)
