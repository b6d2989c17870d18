/*
 * Wraps the view model's switchSource as a function that forwards its one string argument.
 */
package com.example.a5s.ai.ui

import com.example.a5s.ai.AssistantViewModel

internal class SwitchSourceFunction(
    private val viewModel: AssistantViewModel,
) : Function1<String, Unit> {
    override fun invoke(p1: String) {
        viewModel.switchSource(p1)
    }
}
