@file:JvmName("AiChatRepositoryKt")

package com.example.a5s.ai

import com.example.a5s.ai.model.ChatMessage

/** Maps the thread to `{ role, content }` entries for `POST /api/chat`. */
fun chatMessagesForApi(thread: List<ChatMessage>): List<Map<String, String>> =
    thread.map { m -> mapOf("role" to m.role, "content" to m.content) }
