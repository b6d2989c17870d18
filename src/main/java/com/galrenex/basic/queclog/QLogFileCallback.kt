/*
 * Contract for a file log backend that QLogManager initializes, closes and flushes.
 */
package com.galrenex.basic.queclog

import android.content.Context

interface QLogFileCallback {
    fun init(context: Context)
    fun close()
    fun flush()
    fun flush(sync: Boolean)
}
