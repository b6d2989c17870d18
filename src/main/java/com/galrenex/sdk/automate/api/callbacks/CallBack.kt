/*
 * Delivers either a result to success or a code, message and exception to failure.
 */
package com.galrenex.sdk.automate.api.callbacks

/**
 * 回调接口
 */
@Deprecated("已废弃")
interface CallBack<T> {
    fun success(data: T)

    fun failure(code: Int, msg: String?, e: Exception?)
}
