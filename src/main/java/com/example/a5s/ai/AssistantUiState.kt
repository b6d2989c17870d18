/*
 * Holds everything the assistant screen shows as one immutable value. Chat bubbles, ChatMessage
 * thread, saved conversations and panel flags live side by side here.
 */
package com.example.a5s.ai

import com.example.a5s.ai.model.AiConversation
import com.example.a5s.ai.model.ChatMessage
import com.example.a5s.ai.model.UiChatMessage
import com.example.a5s.ai.tools.DeviceDataIntentDetector

/**
 * Every field has a default, so a no-argument instance is the empty starting state and updates go
 * through copy.
 */
data class AssistantUiState(
    val sessionId: String = "",
    /** 聊天气泡列表。 */
    val messages: List<UiChatMessage> = emptyList(),
    val thread: List<ChatMessage> = emptyList(),
    val conversations: List<AiConversation> = emptyList(),
    val inputText: String = "",
    val isSending: Boolean = false,
    val thinkingStep: Int = 0,
    val historyOpen: Boolean = false,
    val wikiAvail: Boolean = false,
    val statsRangePickerOpen: Boolean = false,
    val statsQueryType: DeviceDataIntentDetector.QueryType? = null,
    /** 当前会话的对话语种。 */
    val conversationLang: String = "",
)
