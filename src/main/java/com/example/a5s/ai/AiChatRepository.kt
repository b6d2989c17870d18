/*
 * Wraps a chat backend over OkHttp, running blocking calls on the IO dispatcher: fetchAiDefaults
 * GETs defaults, and chat builds a JSON body from the thread, query, resolved language and session
 * metadata and POSTs it. Both first run checkConfigured, so a base URL without an http or https
 * scheme fails with IOException before any network work. A non-2xx reply becomes an IOException
 * carrying the status code and body text. A successful body is parsed with Gson, with a fallback
 * object when parsing yields null. chat also logs language resolution, the outgoing payload and
 * the parsed reply through AiChatDebugLog.
 */
package com.example.a5s.ai

import android.content.Context
import com.example.a5s.BuildConfig
import com.example.a5s.ai.model.AiChatMeta
import com.example.a5s.ai.model.AiChatResponse
import com.example.a5s.ai.model.AiDefaultsResponse
import com.example.a5s.ai.model.ChatMessage
import com.google.gson.Gson
import java.io.IOException
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

/**
 * Calls the AI chat backend (`GET /api/ai-defaults`, `POST /api/chat`).
 */
class AiChatRepository(
    private val context: Context,
    private val gson: Gson = Gson(),
) {

    /**
     * The 90-second read timeout bounds each wait for reply bytes; connect and write are shorter.
     */
    private val client = OkHttpClient.Builder()
        .connectTimeout(20, TimeUnit.SECONDS)
        .readTimeout(90, TimeUnit.SECONDS)
        .writeTimeout(30, TimeUnit.SECONDS)
        .build()

    /**
     * Trimmed once at construction, so surrounding whitespace in the build value affects neither
     * isConfigured nor the request URLs.
     */
    val baseUrl: String = BuildConfig.AI_CHAT_BASE_URL.trim()

    /**
     * Only the scheme prefix is checked; the rest of the URL is not validated here.
     */
    val isConfigured: Boolean
        get() = baseUrl.startsWith("http://") || baseUrl.startsWith("https://")

    suspend fun fetchAiDefaults(): AiDefaultsResponse = withContext(Dispatchers.IO) {
        checkConfigured()
        val root = baseUrl.trimEnd('/')
        val req = Request.Builder()
            .url("$root/api/ai-defaults")
            .get()
            .build()
        client.newCall(req).execute().use { resp ->
            val raw = resp.body?.string().orEmpty()
            if (!resp.isSuccessful) throw IOException("HTTP ${resp.code}: $raw")
            // Gson returns null for an empty body, so an empty successful reply yields a
            // default-constructed response.
            gson.fromJson(raw, AiDefaultsResponse::class.java) ?: AiDefaultsResponse()
        }
    }

    /**
     * @param thread Prior user/assistant messages.
     * @param lang API language. When null, uses [AiUserIdentity.apiLangForQuery] for [query].
     * @param mode Optional turn mode; sent only when not blank.
     */
    suspend fun chat(
        sessionId: String,
        thread: List<ChatMessage>,
        query: String,
        mode: String? = null,
        lang: String? = null,
    ): AiChatResponse = withContext(Dispatchers.IO) {
        checkConfigured()
        val userId = AiUserIdentity.current(context).userId
        // An explicit lang, even a blank one, wins; only null falls back to the query-based
        // choice.
        val apiLang = lang ?: AiUserIdentity.apiLangForQuery(context, query)
        AiChatDebugLog.logLangResolution(context, "repository.chat", query, lang, apiLang)
        // linkedMapOf keeps insertion order, so Gson writes the fields in this order, with mode
        // appended last when present.
        val bodyMap = linkedMapOf<String, Any>(
            "messages" to chatMessagesForApi(thread),
            "query" to query,
            "lang" to apiLang,
            "model" to "flash",
            "effort" to "medium",
            "meta" to AiChatMeta(
                session_id = sessionId,
                channel = "android",
                user_id = userId,
                app_version = "1.0.5",
                platform = "android",
            ),
        )
        // For null, "" or whitespace-only mode, the key is left out of the body entirely.
        if (!mode.isNullOrBlank()) {
            bodyMap["mode"] = mode
        }
        val json = gson.toJson(bodyMap)
        AiChatDebugLog.logChatRequest(
            sessionId = sessionId,
            lang = apiLang,
            mode = mode,
            query = query,
            threadSize = thread.size,
            payloadJson = json,
        )
        val root = baseUrl.trimEnd('/')
        val req = Request.Builder()
            .url("$root/api/chat")
            .post(json.toRequestBody("application/json; charset=utf-8".toMediaTypeOrNull()))
            .build()
        // use closes the response even when the status check throws.
        val out = client.newCall(req).execute().use { resp ->
            val raw = resp.body?.string().orEmpty()
            if (!resp.isSuccessful) throw IOException("HTTP ${resp.code}: $raw")
            // If parsing yields null, the raw text is kept as the answer, so the caller still gets
            // a response object.
            gson.fromJson(raw, AiChatResponse::class.java) ?: AiChatResponse(answer = raw)
        }
        // Reached only after a successful parse; HTTP and parse failures propagate before this
        // log.
        AiChatDebugLog.logChatResponse(sessionId, apiLang, out.answer, out.mode, out.is_fallback)
        out
    }

    private fun checkConfigured() {
        if (!isConfigured) {
            throw IOException("AI chat base URL is not configured")
        }
    }
}
