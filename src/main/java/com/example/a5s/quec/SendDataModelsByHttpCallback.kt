/*
 * Turns an HTTP batch-control reply into a coroutine result. It gives success only when the reply
 * succeeds and lists no failure messages, and otherwise a RuntimeException with code, msg and the
 * joined failures.
 */
package com.example.a5s.quec

import com.galrenex.app.device.bean.BatchControlModel
import com.galrenex.basic.common.entity.QuecCallback
import com.galrenex.basic.common.entity.QuecResult
import kotlinx.coroutines.CancellableContinuation
import kotlin.coroutines.resume

internal class SendDataModelsByHttpCallback(
    private val cont: CancellableContinuation<Result<Unit>>
) : QuecCallback<BatchControlModel> {
    override fun onResult(result: QuecResult<BatchControlModel>) {
        // Messages are joined with "; ". A single item with a null message joins to blank and is
        // ignored, but two null-message items give "; " and count as a failure.
        val failureMsg = result.data?.failureList
            ?.joinToString("; ", transform = FailureMessage)
            ?.takeIf { it.isNotBlank() }
        val detail = "code=${result.code}, msg=${result.msg}, failureList=${failureMsg.orEmpty()}"
        // A successful response still counts as failed when any item is listed as failed
        if (result.isSuccess && failureMsg.isNullOrBlank()) {
            if (!cont.isCompleted) {
                cont.resume(Result.success(Unit))
            }
        } else {
            if (!cont.isCompleted) {
                cont.resume(Result.failure(RuntimeException(detail)))
            }
        }
    }
}
