/*
 * Connects the IoT send callback to a suspended coroutine. It resumes the given continuation with
 * success, or with a RuntimeException carrying code, msg and subCode.
 */
package com.example.a5s.quec

import com.galrenex.basic.common.entity.QuecResult
import com.galrenex.sdk.iot.channel.kit.callback.IotResultCallback
import kotlinx.coroutines.CancellableContinuation
import kotlin.coroutines.resume

internal class SendDataModelsCallback(
    private val cont: CancellableContinuation<Result<Unit>>
) : IotResultCallback<Any?> {
    override fun onSuccess(t: Any?) {
        // Skips resuming when the continuation has already finished through cancellation or an
        // earlier callback.
        if (!cont.isCompleted) {
            cont.resume(Result.success(Unit))
        }
    }

    override fun onFail(result: QuecResult<Unit>) {
        if (!cont.isCompleted) {
            cont.resume(
                Result.failure(
                    RuntimeException("code=${result.code}, msg=${result.msg}, subCode=${result.subCode}")
                )
            )
        }
    }
}
