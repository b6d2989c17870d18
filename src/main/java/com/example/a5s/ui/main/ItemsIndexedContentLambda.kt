package com.example.a5s.ui.main

import kotlin.jvm.internal.Lambda

/* Content-type lambda of an inlined itemsIndexed call: reads the item and yields no content type. */
final class ItemsIndexedContentLambda(
    private final val items: List<Any?>,
) : Lambda<Any?>(1),
    Function1<Int, Any?> {
    /**
     * Null content type puts every item in one reuse group; the list is still indexed, so a bad
     * index throws.
     */
    override operator fun invoke(index: Int): Any? {
        items[index]
        return null
    }
}
