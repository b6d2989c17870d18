/*
 * Represents one chat message whose role is a free-form string; is_local_data defaults to false.
 */
package com.example.a5s.ai.model

data class ChatMessage(
    val role: String,
    val content: String,
    val is_local_data: Boolean = false
)
