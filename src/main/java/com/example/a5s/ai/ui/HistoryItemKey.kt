/*
 * Maps a history list index to a key by applying key to the item there.
 */
package com.example.a5s.ai.ui

class HistoryItemKey(
    private val key: (Any) -> Any,
    private val items: List<Any>,
) : Function1<Int, Any> {
    override operator fun invoke(index: Int): Any = key(items[index])
}
