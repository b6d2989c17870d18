/*
 * Wraps setInput as a one-argument function; each call passes the string to the view model.
 */
package com.example.a5s.ai.ui

import com.example.a5s.ai.AssistantViewModel

internal class SetInputFunction(
    private val viewModel: AssistantViewModel,
) : Function1<String, Unit> {
    override fun invoke(p1: String) {
        viewModel.setInput(p1)
    }
}
