package com.example.a5s.widget

import com.galrenex.basic.common.entity.QuecCallback
import com.galrenex.basic.common.entity.QuecResult

import kotlin.coroutines.resume

import kotlinx.coroutines.CancellableContinuation

// Resumes with true only when the SDK reports success and its data is exactly true.
internal class DeviceStatusWidgetLoginStateCallback<T>(
    private val continuation: kotlinx.coroutines.CancellableContinuation<Boolean>
) : QuecCallback<T> {
    override fun onResult(result: QuecResult<T>) {
        // A continuation may be resumed only once, so a repeated or late callback after completion
        // or cancellation is ignored.
        if (continuation.isCompleted) return
        // A null or non-Boolean data value counts as false even when the call succeeded.
        val success = result.isSuccess && (result.data as? Boolean ?: false)
        continuation.resume(success)
    }
}
