/*
 * Binds one message to the reasoning-toggle callback; each call with no arguments passes only that
 * message's id.
 */
package com.example.a5s.ai.ui

import com.example.a5s.ai.model.UiChatMessage

internal class ToggleReasoningAction(
    private val onToggleReasoning: (String) -> Unit,
    private val message: UiChatMessage,
) : Function0<Unit> {
    override fun invoke() {
        onToggleReasoning(message.id)
    }
}
