/*
 * Wraps sendSuggestedQuestion as a one-argument function that forwards the given string to the
 * view model.
 */
package com.example.a5s.ai.ui

import com.example.a5s.ai.AssistantViewModel

internal class SendSuggestedQuestionFunction(
    private val viewModel: AssistantViewModel,
) : Function1<String, Unit> {
    override fun invoke(p1: String) {
        viewModel.sendSuggestedQuestion(p1)
    }
}
