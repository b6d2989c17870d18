/*
 * Wraps the view model's sendMessage as a no-argument function value.
 */
package com.example.a5s.ai.ui

import com.example.a5s.ai.AssistantViewModel

internal class SendMessageFunction(
    private val viewModel: AssistantViewModel,
) : Function0<Unit> {
    override fun invoke() {
        viewModel.sendMessage()
    }
}
