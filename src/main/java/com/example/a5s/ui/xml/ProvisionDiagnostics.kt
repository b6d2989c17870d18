/*
 * Turns provisioning events into sanitized "key=value" lines and records each one twice:
 * immediately to logcat, and, once initialize has supplied a context, to a size-capped file
 * written on a single background thread. log builds the line with buildSafeLine, which passes keys
 * through safeToken, replaces values of sensitive keys with "<redacted>", and scrubs secrets
 * embedded inside other values. File writes go through a bounded queue that discards the oldest
 * pending write when full, so callers never block on disk I/O. newAttemptId produces short ids
 * that callers pass back into log to group related lines.
 */
package com.example.a5s.ui.xml

import android.content.Context
import android.util.Log
import java.io.File
import java.util.Locale
import java.util.concurrent.ArrayBlockingQueue
import java.util.concurrent.RejectedExecutionHandler
import java.util.concurrent.ThreadFactory
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicInteger

object ProvisionDiagnostics {
    const val TAG = "ProvisionDiag"

    private const val LOG_DIRECTORY = "diagnostics"
    private const val LOG_FILE = "provision_trace.log"
    private const val MAX_FILE_BYTES = 256 * 1024L
    private const val RETAINED_LINE_COUNT = 600
    private const val MAX_VALUE_LENGTH = 160
    private const val MAX_PENDING_WRITES = 256

    @Volatile
    private var appContext: Context? = null
    private val attemptSequence = AtomicInteger(1)
    private val droppedWrites = AtomicInteger(0)
    /**
     * Uses one worker thread, so file appends run one at a time and in submission order, with at
     * most 256 writes waiting.
     */
    private val writer = ThreadPoolExecutor(
        1,
        1,
        0L,
        TimeUnit.MILLISECONDS,
        ArrayBlockingQueue<Runnable>(MAX_PENDING_WRITES),
        ThreadFactory { runnable ->
            Thread(runnable, "ProvisionDiagWriter").apply { isDaemon = true }
        },
        // When the queue is full, drop the oldest pending write to make room for the new one.
        RejectedExecutionHandler { runnable, current ->
            if (!current.isShutdown) {
                // Removes the head of the queue, which is the oldest pending write, so the newest
                // line gets its slot.
                current.queue.poll()
                current.queue.offer(runnable)
                val dropped = droppedWrites.incrementAndGet()
                // Warns on the first drop and then on every 100th drop (100, 200, ...) so a
                // sustained overflow cannot flood logcat.
                if (dropped == 1 || dropped % 100 == 0) {
                    Log.w(TAG, "stage=persist_queue_full dropped=$dropped")
                }
            }
        }
    )

    /**
     * Matches a sensitive name followed by ':' or '=' and its value. The value is either a quoted
     * string or unquoted text that stops before the next "name:" or "name=" pair, a comma, a
     * semicolon, a line break or the end of the string.
     */
    private val EMBEDDED_SECRET = Regex(
        """(?i)\b(password|pwd|authKey|bindingCode|bindingkey|shareCode|permCode|ssid)\s*[:=]\s*(?:"[^"\r\n]*"|'[^'\r\n]*'|.*?)(?=\s+[A-Za-z_][A-Za-z0-9_.-]*\s*[:=]|[,;\r\n]|$)"""
    )

    fun initialize(context: Context) {
        appContext = context.applicationContext
    }

    /**
     * For example, route " Wifi " gives prefix "w", the current millis in base 36, and the next
     * counter value starting at 1, such as "w<base36>-1". A blank route falls back to prefix "u".
     */
    fun newAttemptId(route: String): String {
        val prefix = route.trim().lowercase(Locale.US).take(1).ifBlank { "u" }
        val timestamp = System.currentTimeMillis().toString(36)
        val counter = attemptSequence.getAndIncrement()
        return "$prefix$timestamp-$counter"
    }

    fun log(stage: String, attemptId: String? = null, vararg fields: Pair<String, Any?>) {
        val line = buildSafeLine(stage, attemptId, fields.toList())
        Log.i(TAG, line)

        // Logcat always receives the line, but file persistence is skipped until initialize has
        // been called.
        val context = appContext ?: return
        writer.execute {
            runCatching {
                appendBounded(context, line)
            }.onFailure { error ->
                Log.w(TAG, "stage=persist_failed error=${error.javaClass.simpleName}")
            }
        }
    }

    internal fun buildSafeLine(
        stage: String,
        attemptId: String?,
        fields: List<Pair<String, Any?>>
    ): String {
        // Field order is fixed: ts, stage, the optional attempt (omitted when null or blank), then
        // fields in the order given.
        val builder = StringBuilder()
        builder.append("ts=").append(System.currentTimeMillis())
        builder.append(" stage=").append(safeToken(stage, fallback = "unknown"))

        attemptId?.takeIf { it.isNotBlank() }?.let { value ->
            builder.append(" attempt=").append(safeToken(value, fallback = "unknown"))
        }

        fields.forEach { (key, value) ->
            val safeKey = safeToken(key, fallback = "field")
            builder.append(' ').append(safeKey).append('=')
            if (isSensitiveKey(safeKey)) {
                builder.append("<redacted>")
            } else {
                builder.append(safeValue(value))
            }
        }
        return builder.toString()
    }

    private fun appendBounded(context: Context, line: String) {
        val directory = File(context.noBackupFilesDir, LOG_DIRECTORY)
        if (!directory.exists() && !directory.mkdirs()) return

        val file = File(directory, LOG_FILE)
        // A missing file reports length 0, so no trim happens. Once the cap is reached, only the
        // last 600 lines are kept.
        if (file.length() >= MAX_FILE_BYTES) {
            val retained = file.readLines(Charsets.UTF_8).takeLast(RETAINED_LINE_COUNT)
            file.writeText(
                retained.joinToString(separator = "\n", postfix = if (retained.isEmpty()) "" else "\n"),
                Charsets.UTF_8
            )
        }
        // The trim runs before this append, so the file can exceed the cap by up to one line until
        // the next write.
        file.appendText(line + "\n", Charsets.UTF_8)
    }

    private fun safeToken(value: String, fallback: String): String {
        // For example, "  my key! " is trimmed to "my key!" and becomes "my_key_". Input made only
        // of whitespace ends up blank and returns the fallback.
        return value
            .trim()
            .replace(Regex("[^A-Za-z0-9_.-]"), "_")
            .take(64)
            .ifBlank { fallback }
    }

    private fun safeValue(value: Any?): String {
        val raw = when (value) {
            null -> "null"
            is Boolean, is Number -> value.toString()
            is Enum<*> -> value.name
            else -> value.toString()
        }
        // Redaction runs before truncation so a secret cannot be cut before the pattern sees it.
        // For example, "ssid=Home pwd: x" becomes "ssid=<redacted> pwd=<redacted>".
        return redactEmbeddedSecrets(raw)
            .replace('\n', '_')
            .replace('\r', '_')
            .take(MAX_VALUE_LENGTH)
            .ifBlank { "empty" }
    }

    private fun isSensitiveKey(key: String): Boolean {
        // Receives the already sanitized key and compares it case-insensitively, so "Password" and
        // "PWD" both match.
        return key.lowercase(Locale.US) in setOf(
            "ssid",
            "password",
            "pwd",
            "authkey",
            "bindingcode",
            "bindingkey",
            "sharecode",
            "permcode"
        )
    }

    private fun redactEmbeddedSecrets(value: String): String {
        return EMBEDDED_SECRET.replace(value) { match -> "${match.groupValues[1]}=<redacted>" }
    }
}
