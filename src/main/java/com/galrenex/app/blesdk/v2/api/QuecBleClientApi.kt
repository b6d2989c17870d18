/*
 * Sets the contract for one BLE device client: identity, connect and disconnect, pairing,
 * heartbeat, encryption settings, and sending TTLV commands or raw transparent bytes. Most sends
 * come as a suspend function that returns the reply model and as a callback version that returns
 * it through QuecCallback. The "WithoutResponse" variants give no reply model and report through
 * QuecSimpleCallBack.
 */
package com.galrenex.app.blesdk.v2.api

import com.galrenex.basic.common.entity.QuecCallback
import com.galrenex.basic.common.entity.QuecError
import com.galrenex.basic.common.entity.QuecSimpleCallBack
import com.galrenex.basic.common.utils.ttlv.model.QuecTtlvCommandModel
import com.galrenex.basic.common.utils.ttlv.model.QuecTtlvTransparentModel
import com.galrenex.basic.common.utils.ttlv.model.TTLVData

interface QuecBleClientApi {

    fun getDeviceId(): String

    fun isConnect(): Boolean

    fun updateInfo(info: QuecBleClientInfo)
    fun restoreHearthBeatStatus()

    suspend fun establishConnect()

    fun pairDevice()

    fun unpairDevice()

    suspend fun disconnect()

    suspend fun destroy()

    fun setHearthBeatStatus(isOpen: Boolean, simpleCallBack: QuecSimpleCallBack? = null)

    /**
     * Callers pass either a command id with payloads, which default to empty, or a prebuilt
     * command model.
     */
    suspend fun sendData(cmd: Int, payloads: List<TTLVData<*>> = emptyList()): QuecTtlvCommandModel

    suspend fun sendData(data: QuecTtlvCommandModel): QuecTtlvCommandModel

    fun sendData(
        cmd: Int,
        payloads: List<TTLVData<*>> = emptyList(),
        callback: QuecCallback<QuecTtlvCommandModel>
    )

    fun sendData(data: QuecTtlvCommandModel, callback: QuecCallback<QuecTtlvCommandModel>)

    @Throws(QuecError::class)
    suspend fun sendDataWithoutResponse(cmd: Int, payloads: List<TTLVData<*>>): Unit

    @Throws(QuecError::class)
    suspend fun sendDataWithoutResponse(data: QuecTtlvCommandModel): Unit

    fun sendDataWithoutResponse(
        cmd: Int,
        payloads: List<TTLVData<*>> = emptyList(),
        callback: QuecSimpleCallBack,
    )

    fun sendDataWithoutResponse(data: QuecTtlvCommandModel, callback: QuecSimpleCallBack)


    suspend fun sendTransparentData(data: ByteArray): Unit

    suspend fun sendTransparentData(data: QuecTtlvTransparentModel): Unit

    /**
     * The key is given as raw bytes, while the IV is a String.
     */
    fun setEncryptInfo(key: ByteArray, iv: String)

}
