/*
 * Renders one row of a lazy history list by casting the item at the given index to AiConversation
 * and handing it to HistoryRow. The open and delete actions are remembered, keyed on the handler
 * and conversation, so the same action objects are reused until either changes.
 */
package com.example.a5s.ai.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.graphics.Color
import com.example.a5s.ai.model.AiConversation

internal class HistoryDrawerItem(
    private val items: List<Any?>,
    private val cardBackground: Color,
    private val onOpenConversation: (AiConversation) -> Unit,
    private val onDeleteConversation: (String) -> Unit,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // Every entry in items must be an AiConversation, because any other value, including null,
        // makes this cast throw.
        val conv = items[index] as AiConversation
        HistoryRow(
            conv = conv,
            cardBackground = cardBackground,
            onClick = remember(onOpenConversation, conv) { OpenConversationAction(onOpenConversation, conv) },
            onDelete = remember(onDeleteConversation, conv) { DeleteConversationAction(onDeleteConversation, conv) },
        )
    }
}
