/*
 * Wraps the view model's deleteConversation as a one-argument function that passes its string
 * straight through.
 */
package com.example.a5s.ai.ui

import com.example.a5s.ai.AssistantViewModel

internal class DeleteConversationFunction(
    private val viewModel: AssistantViewModel,
) : Function1<String, Unit> {
    override fun invoke(p1: String) {
        viewModel.deleteConversation(p1)
    }
}
