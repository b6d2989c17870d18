/*
 * Posts a vote about a target to the feedback endpoint on the IO dispatcher, returning nothing. If
 * the configured base URL does not start with "http", the call returns without a request. Network
 * exceptions are caught and dropped, so callers never see a failure.
 */
package com.example.a5s.ai

import com.example.a5s.BuildConfig
import com.google.gson.Gson
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

/** Best-effort feedback (`POST /api/feedback`); request failures are ignored. */
class AiFeedbackRepository(
    private val gson: Gson = Gson(),
) {
    private val client = OkHttpClient.Builder()
        .connectTimeout(10, TimeUnit.SECONDS)
        .writeTimeout(10, TimeUnit.SECONDS)
        .readTimeout(10, TimeUnit.SECONDS)
        .build()

    suspend fun submitAiFeedback(target: String, vote: Int) = withContext(Dispatchers.IO) {
        val root = BuildConfig.AI_CHAT_BASE_URL.trim().trimEnd('/')
        // This check is looser than AiChatRepository.isConfigured: any value beginning with "http"
        // passes.
        if (!root.startsWith("http")) return@withContext
        // target is cut to its first 300 characters before sending.
        val json = gson.toJson(
            mapOf(
                "kind" to "",
                "target" to target.take(300),
                "vote" to vote,
            ),
        )
        val req = Request.Builder()
            .url("$root/api/feedback")
            .post(json.toRequestBody("application/json; charset=utf-8".toMediaTypeOrNull()))
            .build()
        try {
            // The response is closed unread, and its status is never checked, so error replies
            // look like success.
            client.newCall(req).execute().close()
        } catch (_: Throwable) {
            // Ignored: feedback is best-effort
        }
    }
}
