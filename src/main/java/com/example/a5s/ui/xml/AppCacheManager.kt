package com.example.a5s.ui.xml

import android.content.Context
import java.io.File

/** Measures and clears the app's cache folders (internal and external cache). */
object AppCacheManager {

    data class ClearResult(val clearedBytes: Long, val afterBytes: Long)

    fun cacheSizeBytes(context: Context): Long = cacheDirs(context).sumOf { sizeOf(it) }

    /** Deletes the contents of each cache folder, keeping the folders themselves. */
    fun clear(context: Context): ClearResult {
        val before = cacheSizeBytes(context)
        cacheDirs(context).forEach { dir ->
            dir.listFiles()?.forEach { child ->
                if (!child.deleteRecursively()) throw IllegalStateException("Cannot delete ${child.name}")
            }
        }
        val after = cacheSizeBytes(context)
        return ClearResult(clearedBytes = (before - after).coerceAtLeast(0L), afterBytes = after)
    }

    private fun cacheDirs(context: Context): List<File> =
        listOfNotNull(context.cacheDir, context.externalCacheDir).filter { it.exists() }

    private fun sizeOf(file: File): Long =
        if (file.isDirectory) file.listFiles()?.sumOf { sizeOf(it) } ?: 0L else file.length()
}
