/*
 * Names four message roles; ChatMessage.role is typed as a String, not as this enum.
 */
package com.example.a5s.ai.model

enum class ChatRole { User, Assistant, Thinking, Error }
