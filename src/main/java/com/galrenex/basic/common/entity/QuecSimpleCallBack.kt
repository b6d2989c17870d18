/*
 * The out projection lets a QuecResult of any payload type be passed in.
 */
package com.galrenex.basic.common.entity

/**
 * Callback for calls whose result carries only the outcome, not a typed payload.
 */
fun interface QuecSimpleCallBack {
    fun onResult(result: QuecResult<out Any?>)
}
