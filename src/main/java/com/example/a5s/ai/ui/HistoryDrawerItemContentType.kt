/*
 * Computes the lazy-list content type for an index by applying contentType to that item.
 */
package com.example.a5s.ai.ui

internal class HistoryDrawerItemContentType(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
