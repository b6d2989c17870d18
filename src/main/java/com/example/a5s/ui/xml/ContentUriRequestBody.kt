/*
 * Streams the content behind an Android content URI as an OkHttp request body, opening it through
 * the content resolver only when the body is written.
 */
package com.example.a5s.ui.xml

import android.content.Context
import android.net.Uri
import com.example.a5s.R
import com.example.a5s.i18n.AppText
import java.io.IOException
import okhttp3.MediaType
import okhttp3.RequestBody
import okio.BufferedSink
import okio.source

internal class ContentUriRequestBody(
    private val context: Context,
    private val uri: Uri,
    private val contentType: MediaType?,
    private val contentLength: Long?,
) : RequestBody() {
    override fun contentType(): MediaType? = contentType

    /**
     * A null length becomes -1, which OkHttp treats as unknown.
     */
    override fun contentLength(): Long = contentLength ?: -1L

    override fun writeTo(sink: BufferedSink) {
        // A null stream becomes an IOException with a localized message; use closes the stream
        // even if writing fails.
        val stream = context.contentResolver.openInputStream(uri)
            ?: throw IOException(AppText.get(R.string.after_sales_unable_to_open_uri, uri.toString()))
        stream.use { sink.writeAll(stream.source()) }
    }
}
