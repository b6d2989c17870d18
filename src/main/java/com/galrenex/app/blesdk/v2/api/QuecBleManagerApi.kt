/*
 * Main entry point of the BLE API. It initialises with an Android Context, checks the Bluetooth
 * state and scans for or lists connected devices. It also pairs devices and creates clients. Each
 * add...Listener call returns a QuecDisposable that the caller holds to remove that listener. The
 * two file clients are built on top of a QuecBleClientApi that has already been created.
 */
package com.galrenex.app.blesdk.v2.api

import android.content.Context

import com.galrenex.app.blesdk.v2.entry.QuecBleDevice
import com.galrenex.basic.common.entity.QuecDisposable
import com.galrenex.basic.common.utils.ttlv.model.QuecTtlvCommandModel
import com.galrenex.basic.common.utils.ttlv.model.QuecTtlvTransparentModel

interface QuecBleManagerApi {

    fun init(context: Context)

    fun unInit()

    fun checkBluetoothState(listener: (isOpened:Boolean)->Unit)

    fun addDeviceConnectStatusListener(listener: (pk: String, dk: String, isConnected: Boolean) -> Unit): QuecDisposable

    fun addDeviceReportListener(listener: (pk: String, dk: String, data: QuecTtlvCommandModel) -> Unit): QuecDisposable

    fun addDeviceReportTransparentListener(listener: (pk: String, dk: String, data: QuecTtlvTransparentModel) -> Unit): QuecDisposable

    fun scanDevice(callback:(QuecBleDevice)->Unit, failCallback: ((Throwable)->Unit)? = null, name: String? = null, mac: String? = null)

    /**
     * This overload differs only by isSupportOldDevice, which has no default, so calls that omit
     * it resolve to the first overload.
     */
    fun scanDevice(callback:(QuecBleDevice)->Unit, failCallback: ((Throwable)->Unit)? = null, name: String? = null, mac: String? = null, isSupportOldDevice: Boolean)

    fun stopScanDevice()

    fun cancelAllConnect()

    /**
     * Only devices matching the given service UUID strings are asked for.
     */
    suspend fun getConnectDeviceList(serviceUUIDs: Array<String>): List<QuecBleDevice>

    /**
     * Pairing and unpairing take the device id and return a Boolean result.
     */
    fun pairDevice(id: String): Boolean

    fun unpairDevice(id: String): Boolean

    fun createBleClient(device: QuecBleDevice): QuecBleClientApi

    fun createBleFileClient(bleClient: QuecBleClientApi): QuecBleFileClientApi

    fun createBleTravelFileClient(bleClient: QuecBleClientApi): QuecBleTravelFileClientApi
}
