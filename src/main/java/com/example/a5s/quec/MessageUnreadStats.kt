package com.example.a5s.quec

/**
 * Unread message counts per first-level category.
 */
data class MessageUnreadStats(
    val systemUnread: Int = 0,
    val smartUnread: Int = 0,
    val deviceUnread: Int = 0
) {
    fun unreadFor(category: MessageCategory): Int = when (category) {
        MessageCategory.System -> systemUnread
        MessageCategory.Smart -> smartUnread
        MessageCategory.Device -> deviceUnread
    }

    fun clear(category: MessageCategory): MessageUnreadStats = withCount(category, 0)

    fun decrement(category: MessageCategory): MessageUnreadStats =
        withCount(category, (unreadFor(category) - 1).coerceAtLeast(0))

    private fun withCount(category: MessageCategory, count: Int): MessageUnreadStats = when (category) {
        MessageCategory.System -> copy(systemUnread = count)
        MessageCategory.Smart -> copy(smartUnread = count)
        MessageCategory.Device -> copy(deviceUnread = count)
    }
}
