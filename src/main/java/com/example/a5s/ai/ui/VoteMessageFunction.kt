/*
 * Wraps voteMessage as a two-argument function that passes the string and the integer to the view
 * model in the same order.
 */
package com.example.a5s.ai.ui

import com.example.a5s.ai.AssistantViewModel

internal class VoteMessageFunction(
    private val viewModel: AssistantViewModel,
) : Function2<String, Int, Unit> {
    override fun invoke(
        p1: String,
        p2: Int,
    ) {
        viewModel.voteMessage(p1, p2)
    }
}
