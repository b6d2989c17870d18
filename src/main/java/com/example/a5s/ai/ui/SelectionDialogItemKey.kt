/*
 * Computes the lazy-list key for an index by applying key to the item at that index.
 */
package com.example.a5s.ai.ui

internal class SelectionDialogItemKey(
    private val key: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = key(items[index])
}
