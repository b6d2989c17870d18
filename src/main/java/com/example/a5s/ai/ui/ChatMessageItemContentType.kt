/*
 * Turns a list index into a content type by applying contentType to the item at that index.
 */
package com.example.a5s.ai.ui

class ChatMessageItemContentType(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any>,
) : Function1<Int, Any?> {
    override operator fun invoke(index: Int): Any? = contentType(items[index])
}
