/*
 * Routes a sent message by its detected stats intent. Range-based intents go to device resolution
 * before the range picker, other intents to the local stats answer, and no intent to the remote
 * chat.
 */
package com.example.a5s.ai

import com.example.a5s.ai.model.ChatMessage
import com.example.a5s.ai.tools.DeviceDataIntentDetector

internal suspend fun AssistantViewModel.sendMessageWithText(
    statsIntent: DeviceDataIntentDetector.DeviceDataIntent?,
    text: String,
    updatedThread: List<ChatMessage>,
    thinkingId: String,
    conversationLang: String
) {
    when {
        statsIntent?.requiresRangeSelection == true ->
            resolveStatsDeviceBeforeRangeSelection(statsIntent, text, updatedThread, thinkingId, conversationLang)
        statsIntent != null ->
            resolveDeviceStatsIntent(statsIntent, text, updatedThread, thinkingId, conversationLang)
        else ->
            requestAnswer(text, updatedThread, thinkingId, lang = conversationLang)
    }
}
