/*
 * Holds session, user and app-version details; channel and platform both default to "android".
 */
package com.example.a5s.ai.model

data class AiChatMeta(
    val session_id: String,
    val channel: String = "android",
    val user_id: String,
    val app_version: String,
    val platform: String = "android"
)
