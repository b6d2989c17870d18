/*
 * Maps the untyped QuecSimpleCallBack onto a suspended Result: success resumes with Unit and
 * ignores any payload, and failure resumes with a RuntimeException whose text comes from
 * repository.errorText. Nothing is resumed once the continuation has completed or been cancelled.
 */
package com.example.a5s.quec

import com.galrenex.basic.common.entity.QuecResult
import com.galrenex.basic.common.entity.QuecSimpleCallBack
import kotlinx.coroutines.CancellableContinuation
import kotlin.coroutines.resume

/** 统一把 [QuecSimpleCallBack] 回调转换成 suspend 结果。 */
internal class AwaitSimpleCallbackListener(
    private val cont: CancellableContinuation<Result<Unit>>,
    private val repository: QuecAutomationRepository
) : QuecSimpleCallBack {
    override fun onResult(result: QuecResult<*>) {
        if (result.isSuccess) {
            if (!cont.isCompleted) cont.resume(Result.success(Unit))
            return
        }
        if (!cont.isCompleted) cont.resume(Result.failure(RuntimeException(repository.errorText(result.code, result.msg))))
    }
}
