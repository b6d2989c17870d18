/*
 * Binds one message to the switch-source callback, so a call with no arguments passes that
 * message's id.
 */
package com.example.a5s.ai.ui

import com.example.a5s.ai.model.UiChatMessage

internal class SwitchSourceAction(
    private val onSwitchSource: (String) -> Unit,
    private val message: UiChatMessage,
) : Function0<Unit> {
    override fun invoke() {
        onSwitchSource(message.id)
    }
}
