/*
 * A fun interface, so Kotlin callers can pass a lambda that receives the QuecResult.
 */
package com.galrenex.basic.common.entity

/**
 * Result callback of the SDK's asynchronous calls.
 */
fun interface QuecCallback<T> {
    fun onResult(result: QuecResult<T>)
}
