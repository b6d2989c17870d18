package com.example.a5s.ui.main

import kotlin.jvm.internal.Lambda

/* Key lambda of an inlined itemsIndexed call: maps an index to the key of its item. */
final class ItemsIndexedKeyLambda(
    private final val key: (Int, Any?) -> Any,
    private final val items: List<Any?>,
) : Lambda<Any>(1),
    Function1<Int, Any> {
    /**
     * The key comes from the item at this index, so keys stay stable when items shift.
     */
    override operator fun invoke(index: Int): Any = key(index, items[index])
}
