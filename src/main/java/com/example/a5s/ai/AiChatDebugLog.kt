/*
 * Defines request, response and language-resolution logging entry points for AI chat. Each one
 * accepts its arguments and returns without side effects.
 */
package com.example.a5s.ai

import android.content.Context

/** AI 对话的日志钩子，当前不输出任何内容。 */
object AiChatDebugLog {
    private const val TAG = "AiAssistantLang"

    fun logChatRequest(
        sessionId: String,
        lang: String,
        mode: String?,
        query: String,
        threadSize: Int,
        payloadJson: String? = null,
    ) {
    }

    fun logChatResponse(
        sessionId: String,
        lang: String,
        answerPreview: String,
        responseMode: String?,
        isFallback: Boolean,
    ) {
    }

    fun logLangResolution(
        context: Context,
        source: String,
        query: String,
        explicitLang: String?,
        resolvedLang: String,
    ) {
    }

}
