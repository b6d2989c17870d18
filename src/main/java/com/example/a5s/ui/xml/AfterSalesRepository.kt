package com.example.a5s.ui.xml

import android.content.Context
import android.net.Uri
import android.provider.OpenableColumns
import com.example.a5s.BuildConfig
import com.google.gson.Gson
import com.google.gson.JsonParser
import java.io.IOException
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

/**
 * Calls the after-sales server (`BuildConfig.AFTER_SALES_BASE_URL`): attachment upload, ticket
 * submit, tracking by code and supplements. Failures are thrown as IOException with the server's
 * error text.
 */
class AfterSalesRepository(
    context: Context,
    private val gson: Gson = Gson(),
) {
    private val appContext = context.applicationContext

    private val client = OkHttpClient.Builder()
        .connectTimeout(20, TimeUnit.SECONDS)
        .readTimeout(60, TimeUnit.SECONDS)
        .writeTimeout(60, TimeUnit.SECONDS)
        .build()

    val baseUrl: String = BuildConfig.AFTER_SALES_BASE_URL.trim()

    fun isConfigured(): Boolean = baseUrl.startsWith("http://") || baseUrl.startsWith("https://")

    /** Reads the picked file's name, type and size from its content provider. */
    fun resolveAttachment(kind: AfterSalesAttachmentKind, uri: Uri): AfterSalesLocalAttachment {
        var name: String? = null
        var size: Long? = null
        appContext.contentResolver.query(uri, null, null, null, null)?.use { cursor ->
            if (cursor.moveToFirst()) {
                val nameIndex = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME)
                val sizeIndex = cursor.getColumnIndex(OpenableColumns.SIZE)
                if (nameIndex >= 0) name = cursor.getString(nameIndex)
                if (sizeIndex >= 0 && !cursor.isNull(sizeIndex)) size = cursor.getLong(sizeIndex)
            }
        }
        return AfterSalesLocalAttachment(
            kind = kind,
            uri = uri,
            displayName = name?.takeIf { it.isNotBlank() } ?: uri.lastPathSegment.orEmpty(),
            mimeType = appContext.contentResolver.getType(uri) ?: "application/octet-stream",
            sizeBytes = size
        )
    }

    suspend fun uploadAttachment(attachment: AfterSalesLocalAttachment): AfterSalesUploadedAttachment {
        val mediaType = attachment.mimeType.toMediaTypeOrNull()
        val body = MultipartBody.Builder()
            .setType(MultipartBody.FORM)
            .addFormDataPart("kind", attachment.kind.name)
            .addFormDataPart(
                "file",
                attachment.displayName,
                ContentUriRequestBody(appContext, attachment.uri, mediaType, attachment.sizeBytes)
            )
            .build()
        return execute(Request.Builder().url(url("api/attachments")).post(body).build(), AfterSalesUploadedAttachment::class.java)
    }

    suspend fun submitTicket(draft: AfterSalesTicketDraft): AfterSalesSubmitResponse =
        execute(postJson("api/tickets", draft), AfterSalesSubmitResponse::class.java)

    suspend fun fetchTracking(trackingCode: String): AfterSalesTrackingResponse =
        execute(
            Request.Builder().url(url("api/tickets/${Uri.encode(trackingCode)}")).get().build(),
            AfterSalesTrackingResponse::class.java
        )

    suspend fun submitSupplement(
        trackingCode: String,
        draft: AfterSalesSupplementDraft
    ): AfterSalesSupplementSubmitResponse =
        execute(
            postJson("api/tickets/${Uri.encode(trackingCode)}/supplements", draft),
            AfterSalesSupplementSubmitResponse::class.java
        )

    private fun url(path: String): String {
        if (!isConfigured()) throw IOException("After-sales base URL is not configured")
        return "${baseUrl.trimEnd('/')}/$path"
    }

    private fun postJson(path: String, payload: Any): Request =
        Request.Builder()
            .url(url(path))
            .post(gson.toJson(payload).toRequestBody("application/json; charset=utf-8".toMediaTypeOrNull()))
            .build()

    private suspend fun <T> execute(request: Request, type: Class<T>): T = withContext(Dispatchers.IO) {
        client.newCall(request).execute().use { resp ->
            val raw = resp.body?.string().orEmpty()
            if (!resp.isSuccessful) {
                // The server's {"error": ...} text is shown when present, else the status and body.
                val error = runCatching { JsonParser.parseString(raw).asJsonObject.get("error").asString }.getOrNull()
                throw IOException(error ?: "HTTP ${resp.code}: $raw")
            }
            gson.fromJson(raw, type) ?: throw IOException("Empty response")
        }
    }
}
