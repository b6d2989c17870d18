/*
 * Stores a titled conversation with its timestamp and message thread; both owner ids are optional
 * and null by default.
 */
package com.example.a5s.ai.model

data class AiConversation(
    val id: String,
    val title: String,
    val ts: Long,
    val user_id: String? = null,
    val stats_device_id: String? = null,
    val thread: List<ChatMessage> = emptyList()
)
