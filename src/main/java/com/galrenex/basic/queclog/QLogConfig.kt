/*
 * Process-wide mutable settings; @JvmStatic lets Java read and set them as static accessors on
 * QLogConfig.
 */
package com.galrenex.basic.queclog

/**
 * Log settings read by QLogManager: the optional file writer and the tag used when none is given.
 */
object QLogConfig {
    @JvmStatic
    var fileCallback: QLogFileCallback? = null

    @JvmStatic
    var defaultTag: String = "QLog"
}
