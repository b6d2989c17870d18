/*
 * Turns OkHttp's callback-based enqueue into a suspend call that resumes with the Response or
 * throws the IOException. Cancelling the coroutine cancels the HTTP call, and a failure that
 * arrives after cancellation is ignored. The Response is returned unclosed, so the caller must
 * close it.
 */
package com.galrenex.app.quecnetwork.v2

import kotlinx.coroutines.suspendCancellableCoroutine
import okhttp3.Call
import okhttp3.Callback
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import java.io.IOException
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

suspend fun OkHttpClient.await(request: Request): Response {
    return suspendCancellableCoroutine { continuation ->
        val call = newCall(request)
        continuation.invokeOnCancellation {
            call.cancel()
        }
        call.enqueue(object : Callback {
            override fun onResponse(call: Call, response: Response) {
                continuation.resume(response)
            }

            override fun onFailure(call: Call, e: IOException) {
                // call.cancel() makes OkHttp report a failure, and this check stops it from
                // resuming a continuation that is already cancelled.
                if (continuation.isCancelled) return
                continuation.resumeWithException(e)
            }
        })
    }
}
