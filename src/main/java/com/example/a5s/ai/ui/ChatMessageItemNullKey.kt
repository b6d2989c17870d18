/*
 * A one-argument function that ignores its input and always returns null.
 */
package com.example.a5s.ai.ui

object ChatMessageItemNullKey : Function1<Any?, Nothing?> {
    override operator fun invoke(p1: Any?): Nothing? = null
}
