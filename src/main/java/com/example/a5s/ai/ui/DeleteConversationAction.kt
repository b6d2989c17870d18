/*
 * Binds one conversation to a delete callback, so calling it with no arguments passes that
 * conversation's id.
 */
package com.example.a5s.ai.ui

import com.example.a5s.ai.model.AiConversation

internal class DeleteConversationAction(
    private val onDeleteConversation: (String) -> Unit,
    private val conversation: AiConversation,
) : Function0<Unit> {
    override fun invoke() {
        onDeleteConversation(conversation.id)
    }
}
