/*
 * Binds one message to the vote callback; callers pass only the integer, and the message id goes
 * first.
 */
package com.example.a5s.ai.ui

import com.example.a5s.ai.model.UiChatMessage

internal class VoteAction(
    private val onVote: (String, Int) -> Unit,
    private val message: UiChatMessage,
) : Function1<Int, Unit> {
    override fun invoke(p1: Int) {
        onVote(message.id, p1)
    }
}
