/*
 * Contract for a single-file transfer with a path, a name and an optional version; its listener
 * reports success or a BleFileErrorType.
 */
package com.galrenex.app.blesdk.v2.api

import com.galrenex.basic.common.entity.QuecError

interface QuecBleTravelFileClientApi {

    fun setFileInfo(filePath: String, fileName: String, version: String?)

    fun setProgressListener(listener: (progress:Double)->Unit)

    fun setStateListener(
        listener: (success:Boolean, reason: BleFileErrorType?)->Unit,
    )

    @Throws(QuecError::class)
    suspend fun start()

    fun stop()
}
