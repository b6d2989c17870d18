/*
 * Delivers an async result: the typed value on success, a data-less QuecResult on failure.
 */
package com.galrenex.sdk.iot.channel.kit.callback

import com.galrenex.basic.common.entity.QuecResult

interface IotResultCallback<T> {

  fun onSuccess(result: T)

  fun onFail(result: QuecResult<Unit>)
}
