/*
 * Ignores its argument and always returns null, whatever item it is given.
 */
package com.example.a5s.ai.ui

object HistoryItemNullKey : Function1<Any?, Nothing?> {
    override operator fun invoke(p1: Any?): Nothing? = null
}
