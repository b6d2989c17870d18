/*
 * Wraps toggleSources as a one-argument function that hands its string to the view model.
 */
package com.example.a5s.ai.ui

import com.example.a5s.ai.AssistantViewModel

internal class ToggleSourcesFunction(
    private val viewModel: AssistantViewModel,
) : Function1<String, Unit> {
    override fun invoke(p1: String) {
        viewModel.toggleSources(p1)
    }
}
