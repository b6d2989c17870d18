/*
 * Contract for sending files through an existing BLE client: set mode, files and listeners, call
 * start, and stop to end the transfer.
 */
package com.galrenex.app.blesdk.v2.api

import com.galrenex.app.blesdk.v2.entry.QuecBleFileInfo

interface QuecBleFileClientApi {

    fun setSendMode(mode: SendMode)

    fun setFileInfo(fileList: List<QuecBleFileInfo>)

    fun setProgressListener(listener: (progress:Double)->Unit)

    fun setStateListener(
        onSuccess: (totalSize: Long)->Unit,
        onFail: (BleFileErrorType)->Unit,
    )

    suspend fun start()

    fun stop()

    /**
     * value holds the numeric code of each mode: 1, 2 or 4.
     */
    enum class SendMode(val value: Int) {
        NORMAL(1),
        FAST(2),
        FAST_UNENCRYPTED(4),
    }
}
