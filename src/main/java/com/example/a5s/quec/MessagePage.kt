/*
 * Holds one page of message items with paging counts; totalItems defaults to this page's item
 * count.
 */
package com.example.a5s.quec

data class MessagePage(
    val items: List<MessageItem>,
    val page: Int = 1,
    val totalPages: Int = 1,
    val totalItems: Long = items.size.toLong(),
    val hasNextPage: Boolean = false
)
