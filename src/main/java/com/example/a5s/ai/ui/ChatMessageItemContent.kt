/*
 * Draws one entry of a lazy chat list. The item at the given index is treated as a UiChatMessage
 * and drawn as a ChatBubble. Shared flags come from the assistant state, and each per-id callback
 * is wrapped in an action bound to that message's id.
 */
package com.example.a5s.ai.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import com.example.a5s.ai.AssistantUiState
import com.example.a5s.ai.model.UiChatMessage

// Row content for one chat message; the per-message callbacks are remembered against the callback and the message.
@Suppress("UnusedParameter")
class ChatMessageItemContent(
    private val items: List<Any>,
    private val state: AssistantUiState,
    private val uiLang: String,
    private val onToggleSources: (String) -> Unit,
    private val onToggleReasoning: (String) -> Unit,
    private val onVote: (String, Int) -> Unit,
    private val onSwitchSource: (String) -> Unit,
) {
    /**
     * The scope argument is never read; only the index chooses what to draw.
     */
    @Composable
    operator fun invoke(
        scope: LazyItemScope,
        index: Int,
    ) {
        // The cast throws if the item is not a UiChatMessage, and an index outside the list throws
        // too.
        val message = items[index] as UiChatMessage
        ChatBubble(
            message = message,
            thinkingStep = state.thinkingStep,
            wikiAvail = state.wikiAvail,
            isSending = state.isSending,
            uiLang = uiLang,
            onToggleSources =
                remember(onToggleSources, message) {
                    // The wrapper classes do not override equals, so reusing the remembered
                    // instance keeps the same object for ChatBubble until the callback or message
                    // changes.
                    ToggleSourcesAction(onToggleSources, message)
                },
            onToggleReasoning =
                remember(onToggleReasoning, message) {
                    ToggleReasoningAction(onToggleReasoning, message)
                },
            onVote =
                remember(onVote, message) {
                    VoteAction(onVote, message)
                },
            onSwitchSource =
                remember(onSwitchSource, message) {
                    SwitchSourceAction(onSwitchSource, message)
                },
        )
    }
}
