/*
 * Immutable snapshot of the message center screen: load flags, login gate, chosen category, unread
 * stats, loaded messages with a next-page flag, and optional error text.
 */
package com.example.a5s.ui.xml

import com.example.a5s.quec.MessageCategory
import com.example.a5s.quec.MessageItem
import com.example.a5s.quec.MessageUnreadStats

data class MessageCenterUiState(
    val loading: Boolean = false,
    val refreshing: Boolean = false,
    val loginRequired: Boolean = false,
    val selectedCategory: MessageCategory = MessageCategory.System,
    val unreadStats: MessageUnreadStats = MessageUnreadStats(),
    val messages: List<MessageItem> = emptyList(),
    val hasNextPage: Boolean = false,
    val errorMessage: String? = null
) {
    /**
     * Computed on every read, so a copy that changes either input stays consistent.
     */
    val selectedUnreadCount: Int
        get() = unreadStats.unreadFor(selectedCategory)
}
