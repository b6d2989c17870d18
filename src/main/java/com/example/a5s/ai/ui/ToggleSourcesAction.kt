/*
 * Binds one message to the sources-toggle callback, so a call with no arguments passes that
 * message's id.
 */
package com.example.a5s.ai.ui

import com.example.a5s.ai.model.UiChatMessage

internal class ToggleSourcesAction(
    private val onToggleSources: (String) -> Unit,
    private val message: UiChatMessage,
) : Function0<Unit> {
    override fun invoke() {
        onToggleSources(message.id)
    }
}
