/*
 * Holds process-wide log settings (console flag, user id, log and cache directories) and passes
 * init, close and flush on to QLogConfig's file callback, skipping the call when no callback is
 * set. It also formats entries: a header line with user id, current time in milliseconds,
 * platform, device model and OS release, level and tag, then the body, then an end marker. getMsg
 * returns all of this as one string. getMsgList returns the same parts as a list, with the body
 * split into chunks.
 */
package com.galrenex.basic.queclog

import android.content.Context
import android.os.Build
import android.text.TextUtils

object QLogManager {
    private val TAG = "QLogManager"

    private var consoleOpen = false
    private var userId = ""
    private var logDir = ""

    private var cacheDir = ""

    /**
     * getMsgList counts this in UTF-16 chars rather than bytes, so a full chunk of multibyte text
     * encodes to more than 4KB.
     */
    val MAX_BUFFER_SIZE = 4 * 1024 // 每条日志长度不能超过4KB，如果超出则按照此值分割

    fun init(context: Context) {
        QLogConfig.fileCallback?.init(context)
    }

    fun close() {
        QLogConfig.fileCallback?.close()
    }

    fun flush() {
        QLogConfig.fileCallback?.flush()
    }

    fun flush(sync: Boolean) {
        QLogConfig.fileCallback?.flush(sync)
    }

    fun setConsoleOpen(console: Boolean) {
        this.consoleOpen = console
    }

    fun getConsoleOpen(): Boolean {
        return consoleOpen
    }

    fun setUserId(userid: String) {
        this.userId = userid
    }

    fun getUserId(): String {
        return userId
    }

    /**
     * Falls back to QLogConfig.defaultTag when the given tag is empty.
     */
    fun getTag(tag: String): String {
        return if (TextUtils.isEmpty(tag)) {
            QLogConfig.defaultTag
        } else {
            tag
        }
    }

    fun setLogDir(logDir: String) {
        this.logDir = logDir
    }

    fun getLogdir(): String {
        return logDir
    }

    fun setCacheDir(cacheDir: String) {
        this.cacheDir = cacheDir
    }

    fun getCachedir(): String {
        return cacheDir
    }

    fun getMsg(tagLevel: String, tag: String, msg: String): String {
        var msg = msg
        val msgBegin = getMsgBegin(tagLevel, tag, msg)
        val msgEnd = getMsgEnd(tagLevel, tag, msg)
        // msgBegin already carries the message body
        msg = msgBegin + msgEnd
        return msg
    }

    private fun getMsgBegin(tagLevel: String, tag: String, msg: String): String {
        val builder = StringBuilder()
        // Produces "[LogBegin][<userId>][<millis>][Android][<model>,<release>][<level>][<tag>]",
        // then a newline and the body; trimIndent strips the raw string's surrounding newlines and
        // indent.
        builder
            .append(
                """
            [LogBegin][$userId
            """.trimIndent()
            )
            .append("][").append(System.currentTimeMillis())
            .append("][").append("Android")
            .append("][").append(Build.MODEL).append(",").append(Build.VERSION.RELEASE)
            .append("][").append(tagLevel?.toString() + "")
            .append("][").append(tag ?: "")
            .append("]\n")
            .append(msg)
        return builder.toString()
    }

    /**
     * Ignores its arguments and returns the same marker every time.
     */
    private fun getMsgEnd(tagLevel: String, tag: String, msg: String): String {
        return "\n[LogEnd]"
    }

    /**
     * Splits the body into MAX_BUFFER_SIZE-character chunks, e.g. 9000 chars gives 4096, 4096 and
     * 808, then puts the header entry before them and the end marker after them.
     */
    fun getMsgList(tagLevel: String, tag: String, msg: String): List<String> {
        val msglist = ArrayList<String>()
        var beginIndex = 0
        var endIndex = MAX_BUFFER_SIZE
        // An empty msg never enters the loop, so the list holds only the header and end marker.
        while (beginIndex < msg.length) {
            if (endIndex > msg.length) {
                endIndex = msg.length
            }
            val msgTemp = msg.substring(beginIndex, endIndex)
            msglist.add(msgTemp)
            // Advances by a fixed step; once the last chunk is clamped, beginIndex reaches or
            // passes the length and the loop ends.
            beginIndex += MAX_BUFFER_SIZE
            endIndex += MAX_BUFFER_SIZE
        }

        // Built with an empty body, so the header ends with its newline and carries no message
        // text.
        val msgBegin = getMsgBegin(tagLevel, tag, "")
        val msgEnd = getMsgEnd(tagLevel, tag, msg)
        // Inserts the header before the first chunk, so the list size is chunk count plus two.
        msglist.add(0, msgBegin)
        msglist.add(msgEnd)
        return msglist
    }
}
