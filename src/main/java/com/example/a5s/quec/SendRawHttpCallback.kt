/*
 * Turns a raw HTTP batch-control reply into a coroutine result. Success returns the normalized map
 * passed in at construction, and any other outcome returns a RuntimeException with code, msg and
 * the joined failures. Both paths resume through finishSendRawHttpProperties.
 */
package com.example.a5s.quec

import com.galrenex.app.device.bean.QuecBatchControlModel
import com.galrenex.basic.common.entity.QuecCallback
import com.galrenex.basic.common.entity.QuecResult
import kotlinx.coroutines.CancellableContinuation
import kotlin.coroutines.resume

internal class SendRawHttpCallback(
    private val normalized: Map<String, Any>,
    private val cont: CancellableContinuation<Result<Map<String, Any>>>
) : QuecCallback<QuecBatchControlModel> {
    override fun onResult(result: QuecResult<QuecBatchControlModel>) {
        // Blank joined text, from an empty list or from one item with a null message, becomes null
        // and so does not block success.
        val failureMsg = result.data?.failList
            ?.joinToString("; ", transform = RawFailureMessage)
            ?.takeIf { it.isNotBlank() }
        if (result.isSuccess && failureMsg.isNullOrBlank()) {
            finishSendRawHttpProperties(cont, Result.success(normalized))
        } else {
            finishSendRawHttpProperties(
                cont,
                Result.failure(RuntimeException("code=${result.code}, msg=${result.msg}, failList=${failureMsg.orEmpty()}"))
            )
        }
    }
}

/** Resumes once; a late callback after resume or cancellation is dropped. */
internal fun finishSendRawHttpProperties(
    cont: CancellableContinuation<Result<Map<String, Any>>>,
    result: Result<Map<String, Any>>
) {
    // Without this check, resuming a continuation that has already resumed would throw.
    if (!cont.isCompleted) cont.resume(result)
}
