/*
 * Binds one conversation to an open callback; calling it passes the whole conversation, not just
 * its id.
 */
package com.example.a5s.ai.ui

import com.example.a5s.ai.model.AiConversation

internal class OpenConversationAction(
    private val onOpenConversation: (AiConversation) -> Unit,
    private val conversation: AiConversation,
) : Function0<Unit> {
    override fun invoke() {
        onOpenConversation(conversation)
    }
}
