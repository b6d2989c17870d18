/*
 * Wraps Kotlin's File.copyTo so Java callers get overloads for the default arguments and a
 * declared IOException.
 */
package com.galrenex.basic.common.utils

import java.io.File
import java.io.IOException

object QuecBridgeExt {
    @JvmOverloads
    @Throws(IOException::class)
    fun fileCopyTo(
        resource:File,
        target: File,
        overwrite: Boolean = false,
        bufferSize: Int = DEFAULT_BUFFER_SIZE
    ): File {
        return resource.copyTo(target,overwrite,bufferSize)
    }
}
