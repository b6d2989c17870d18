/*
 * Wraps one device in a client object that passes commands to the shared QuecIotChannelManager
 * singleton and passes its events back to listeners. The companion object keeps one client per
 * channelId: initWithDevice creates a client or refreshes an existing one, and a single manager
 * callback listener, registered once, sends connect and data events to the matching client's
 * listeners. Each instance also registers a connecting-state listener with the manager when it is
 * built. Read, write and system commands all go through manager.sendData or sendDataSys, and their
 * IotResultCallback results are turned into QuecResult for the caller.
 */
package com.galrenex.sdk.iot.channel.kit.v2

import com.galrenex.app.blesdk.v2.api.QuecBleClientApi
import com.galrenex.basic.common.base.QuecBaseApp
import com.galrenex.basic.common.entity.QuecCallback
import com.galrenex.basic.common.entity.QuecDeviceModel
import com.galrenex.basic.common.entity.QuecResult
import com.galrenex.basic.common.entity.QuecSimpleCallBack
import com.galrenex.basic.common.utils.QuecThreadUtil
import com.galrenex.basic.queclog.QLog
import com.galrenex.sdk.iot.channel.kit.QuecDeviceDataUploadManager
import com.galrenex.sdk.iot.channel.kit.QuecIotChannelManager
import com.galrenex.sdk.iot.channel.kit.callback.IotResultCallback
import com.galrenex.sdk.iot.channel.kit.chanel.IQuecChannelManager
import com.galrenex.sdk.iot.channel.kit.chanel.QuecBleChannelManagerEx
import com.galrenex.sdk.iot.channel.kit.chanel.bean.DeviceStatusBean
import com.galrenex.sdk.iot.channel.kit.chanel.bean.IotCmd
import com.galrenex.sdk.iot.channel.kit.chanel.bean.WifiInfoBean
import com.galrenex.sdk.iot.channel.kit.constaint.QuecIotChannelType
import com.galrenex.sdk.iot.channel.kit.constaint.QuecIotDataSendMode
import com.galrenex.sdk.iot.channel.kit.model.QuecIotChannelExtraData
import com.galrenex.sdk.iot.channel.kit.model.QuecIotDataPointsModel
import com.galrenex.sdk.iot.channel.kit.util.DeviceDataUtil
import com.galrenex.sdk.iot.channel.kit.util.OnChannelConnectingStateChange
import com.galrenex.sdk.iot.channel.kit.util.QuecIotChannelConnetingState
import java.util.concurrent.CopyOnWriteArrayList

class QuecDeviceClient(device: QuecDeviceModel) : QuecDeviceClientApi {

    /**
     * This class never reassigns the field: updateDeviceInfo passes this object and the new model
     * to DeviceDataUtil, so the reference given to the manager in init stays the same.
     */
    var device: QuecDeviceModel = device

    private val manager = QuecIotChannelManager.getInstance()

    /**
     * CopyOnWriteArrayList lets the dispatch loops iterate a snapshot while listeners are added or
     * removed, even from inside a callback, without a ConcurrentModificationException.
     */
    private val listenerList = CopyOnWriteArrayList<QuecDeviceClientApi.Listener>()

    init {
        // Each connecting-state change goes to every current listener, along with the current
        // device model and the int from getConnectingState.
        manager.setConnectingStateListener(this.device, object : OnChannelConnectingStateChange {
            override fun onConnectingStateChange(connetingState: QuecIotChannelConnetingState) {
                for (listener in listenerList) {
                    listener.connectingStateUpdate(
                        this@QuecDeviceClient.device, connetingState.getConnectingState()
                    )
                }
            }
        })
    }

    override val model: QuecDeviceModel
        get() = device

    override val deviceId: String
        get() = device.channelId

    /**
     * Both state properties ask the manager on every read and cache nothing; this one passes the
     * model, while connectState passes only the channelId.
     */
    override val connectingState: Int
        get() = manager.getDeviceConnectingState(device)

    override val connectState: Int
        get() = manager.getOnlineState(device.channelId)


    override fun addListener(listener: QuecDeviceClientApi.Listener) {
        log("addListener")
        // The contains check means adding the same listener twice still gives it only one callback
        // per event.
        if (!listenerList.contains(listener)) {
            listenerList.add(listener)
        }
    }

    override fun removeListener(listener: QuecDeviceClientApi.Listener) {
        log("removeListener")
        listenerList.remove(listener)
    }

    override fun updateDeviceInfo(device: QuecDeviceModel) {
        log("updateDeviceInfo")
        DeviceDataUtil.updateDeviceInfo(this.device, device)
    }

    override fun connect() {
        // Auto is the default send mode; connectWithMode lets the caller pick another.
        manager.startChannel(QuecBaseApp.getInstance(), device, QuecIotDataSendMode.QuecIotDataSendModeAuto)
    }

    override fun connectWithMode(mode: QuecIotDataSendMode) {
        manager.startChannel(QuecBaseApp.getInstance(), device, mode)
    }

    override fun disconnect() {
        // Closes the BLE channel and then the WiFi channel for this channelId, so both transports
        // are asked to close whichever is open.
        manager.closeChannel(
            device.channelId,
            QuecIotChannelType.QuecIotChannelTypeBLE.`val`
        )
        manager.closeChannel(
            device.channelId,
            QuecIotChannelType.QuecIotChannelTypeWifi.`val`
        )
    }

    override fun disconnectWithType(type: QuecIotChannelType) {
        manager.closeChannel(device.channelId, type.`val`)
    }

    override fun remove(callback: QuecSimpleCallBack) {
        // Shortcut for removeBtWithIsInit with isInit set to false.
        removeBtWithIsInit(false, callback)
    }

    override fun removeBtWithIsInit(isInit: Boolean, callback: QuecSimpleCallBack) {
        // No result from unbindDevice is read here; the callback gets QuecResult(true, 0) once the
        // 2500 ms wait ends.
        manager.unbindDevice(device.productKey, device.deviceKey, isInit)
        // success is reported after a fixed delay
        QuecThreadUtil.Wait(2500) {
            callback.onResult(QuecResult(true, 0))
        }
    }

    override fun writeDps(
        dps: List<QuecIotDataPointsModel.DataModel>,
        callback: QuecSimpleCallBack?
    ) {
        // The shorter writeDps overloads all lead to the four-argument version with Auto mode and
        // null extraData where not given.
        writeDps(dps, QuecIotDataSendMode.QuecIotDataSendModeAuto, null, callback)
    }

    override fun writeDps(dps: List<QuecIotDataPointsModel.DataModel>, mode: QuecIotDataSendMode, callback: QuecSimpleCallBack?) {
        writeDps(dps, mode, null, callback)
    }

    override fun writeDps(
        dps: List<QuecIotDataPointsModel.DataModel>,
        mode: QuecIotDataSendMode,
        extraData: QuecIotChannelExtraData?, callback: QuecSimpleCallBack?
    ) {
        // Write and read differ only in the command code given to sendData: 0x13 here and 0x11 in
        // readDps. Both use the same callback adapter.
        manager.sendData(
            device.channelId, 0x13, dps, mode, extraData, dealWithSimpleCallBack(callback)
        )
    }

    override fun readDps(
        dps: List<QuecIotDataPointsModel.DataModel>,
        callback: QuecSimpleCallBack?
    ) {
        // Like writeDps, the shorter readDps overloads fill in Auto mode and null extraData.
        readDps(dps, QuecIotDataSendMode.QuecIotDataSendModeAuto, null, callback)
    }


    override fun readDps(
        dps: List<QuecIotDataPointsModel.DataModel>,
        mode: QuecIotDataSendMode,
        callback: QuecSimpleCallBack?
    ) {
        readDps(dps, mode, null, callback)
    }

    override fun readDps(
        dps: List<QuecIotDataPointsModel.DataModel>,
        mode: QuecIotDataSendMode,
        extraData: QuecIotChannelExtraData?,
        callback: QuecSimpleCallBack?
    ) {
        manager.sendData(
            device.channelId, 0x11, dps, mode, extraData, dealWithSimpleCallBack(callback)
        )
    }

    override fun writeTransparent(
        transparentData: ByteArray,
        callback: QuecSimpleCallBack?
    ) {
        // Transparent data defaults to BLE mode, unlike the dps methods, which default to Auto.
        writeTransparent(transparentData, QuecIotDataSendMode.QuecIotDataSendModeBLE, null, callback)
    }

    override fun writeTransparent(
        transparentData: ByteArray,
        mode: QuecIotDataSendMode,
        extraData: QuecIotChannelExtraData?,
        callback: QuecSimpleCallBack?
    ) {
        // Transparent data goes as a full QuecIotDataPointsModel with pk, dk and the
        // transparent-send action, using the sendData overload that takes a model instead of a
        // command code and dps list.
        val model = QuecIotDataPointsModel()
        model.pk = device.productKey
        model.dk = device.deviceKey
        model.action = QuecIotDataPointsModel.QuecIotDataPointAction.QuecIotDataPointActionTransparent_Send
        model.transparentData = transparentData
        manager.sendData(
            device.channelId, model, mode, extraData, dealWithSimpleCallBack(callback)
        )
    }

    override fun writeSwitchWiFiToDeviceWithNewSsid(
        newSsid: String, pwd: String, oldSsid: String?, callback: QuecSimpleCallBack
    ) {
        // Builds two data points, id 0x01 with newSsid and id 0x05 with pwd, both with dataType
        // "6", and sends them with the CMD_READ_DEVICE_SWITCH_WIFI command in Auto mode.
        val dps: MutableList<QuecIotDataPointsModel.DataModel> = ArrayList()
        var model = QuecIotDataPointsModel.DataModel()
        model.id = 0x01
        model.value = newSsid
        model.dataType = "6"
        dps.add(model)
        model = QuecIotDataPointsModel.DataModel()
        model.id = 0x05
        model.value = pwd
        model.dataType = "6"
        dps.add(model)
        manager.sendData(
            device.channelId,
            IotCmd.CMD_READ_DEVICE_SWITCH_WIFI,
            dps,
            QuecIotDataSendMode.QuecIotDataSendModeAuto,
            null,
            dealWithSimpleCallBack(callback)
        )
    }

    override fun readDeviceNearbyWiFiListWithResult(callback: QuecCallback<List<WifiInfoBean>?>) {
        readDeviceNearbyWiFiListWithResult(QuecIotDataSendMode.QuecIotDataSendModeAuto, callback)
    }

    override fun readDeviceNearbyWiFiListWithResult(
        mode: QuecIotDataSendMode,
        callback: QuecCallback<List<WifiInfoBean>?>
    ) {
        // Sends the WiFi-list command with no data points; the typed result becomes
        // QuecResult(true, list), and a failure keeps code, msg and subCode with null data.
        manager.sendData(
            device.channelId,
            IotCmd.CMD_READ_DEVICE_WIFI_LIST,
            emptyList(),
            mode,
            null,
            object : IotResultCallback<List<WifiInfoBean>> {
                override fun onSuccess(result: List<WifiInfoBean>) {
                    callback.onResult(QuecResult(true, result))
                }

                override fun onFail(error: QuecResult<Unit>) {
                    callback.onResult(
                        QuecResult(
                            false,
                            null,
                            error.code,
                            error.msg,
                            error.subCode
                        )
                    )
                }
            })
    }

    override fun readDeviceStatusWithResult(callback: QuecCallback<DeviceStatusBean?>) {
        readDeviceStatusWithResult(
            QuecIotDataSendMode.QuecIotDataSendModeAuto,
            emptyList(),
            callback
        )
    }

    override fun readDeviceStatusWithResult(
        mode: QuecIotDataSendMode,
        typeList: List<QuecIotDataPointsModel.DataModel>,
        callback: QuecCallback<DeviceStatusBean?>
    ) {
        // Device status uses sendDataSys, not sendData, with code 0x31 and the caller's typeList,
        // which the one-argument overload sets to an empty list.
        manager.sendDataSys(
            device.channelId,
            0x31,
            typeList,
            mode,
            null,
            object : IotResultCallback<DeviceStatusBean?> {
                override fun onSuccess(result: DeviceStatusBean?) {
                    callback.onResult(QuecResult(true, result))
                }

                override fun onFail(error: QuecResult<Unit>) {
                    callback.onResult(
                        QuecResult(
                            false,
                            null,
                            error.code,
                            error.msg,
                            error.subCode
                        )
                    )
                }
            })
    }

    override fun timeZoneSync() {
        // Time sync is keyed by productKey and deviceKey, not channelId, and reports no result.
        manager.updateTimeSync(device.productKey, device.deviceKey)
    }

    override fun getConnectBleClient(callback: QuecCallback<QuecBleClientApi>) {
        // The BLE client lookup goes to QuecBleChannelManagerEx by channelId, not through the
        // shared manager.
        QuecBleChannelManagerEx.getConnectClient(device.channelId, callback)
    }

    override val bleVersion
        get() = manager.getBleVersion(device.channelId)

    override val isOnlyBle: Boolean
        get() = manager.isOnlyBle(device.productKey, device.deviceKey)

    override fun uploadDeviceHistoricalData(callback: QuecSimpleCallBack) {
        QuecDeviceDataUploadManager.uploadDeviceHistoricalData(
            device.productKey, device.deviceKey, callback
        )
    }

    /**
     * Turns any IotResultCallback result into a QuecSimpleCallBack result: success drops the
     * payload and reports QuecResult(true, 0), failure keeps code, msg and subCode with data 0.
     * With a null callback the result is dropped.
     */
    private fun dealWithSimpleCallBack(callback: QuecSimpleCallBack?): IotResultCallback<Any?> {
        return object : IotResultCallback<Any?> {
            override fun onSuccess(result: Any?) {
                callback?.onResult(QuecResult(true, 0))
            }

            override fun onFail(error: QuecResult<Unit>) {
                callback?.onResult(
                    QuecResult(
                        false, 0, error.code, error.msg, error.subCode
                    )
                )
            }
        }
    }

    private fun log(info: String) {
        // Tags each line with the channelId so that logs from several clients can be told apart.
        QLog.i(TAG, "[${device.channelId}] $info")
    }

    companion object {
        private const val TAG = "QuecDeviceClient"

        /**
         * Registry keyed by channelId, the same value as deviceId, so initWithId and removeClient
         * look up by that id.
         */
        private val clientMap: MutableMap<String, QuecDeviceClientApi> = LinkedHashMap()

        /**
         * The companion init runs once, on first use of the companion, so one manager listener
         * serves every client. Events for a channelId with no registered client are dropped.
         */
        init {
            QuecIotChannelManager.getInstance()
                .addCallbackListener(object : IQuecChannelManager.IQuecCallBackListener {
                    override fun onConnect(
                        channelId: String,
                        type: QuecIotChannelType,
                        state: Boolean,
                        errMsg: String?
                    ) {

                        // The online state given to listeners is read again from the manager; the
                        // state and errMsg arguments are not passed on.
                        val client: QuecDeviceClient? = clientMap[channelId] as? QuecDeviceClient

                        if (client != null) {
                            for (listener in client.listenerList) {
                                listener.onlineUpdate(
                                    client.device,
                                    QuecIotChannelManager.getInstance().getOnlineState(channelId)
                                )
                            }
                        }
                    }

                    override fun onData(
                        channelId: String,
                        type: QuecIotChannelType,
                        dataPointsModel: QuecIotDataPointsModel?
                    ) {
                        // A null data model is dropped before the client lookup, so listeners
                        // never get a null dps update.
                        if (dataPointsModel == null) return
                        val client: QuecDeviceClient? = clientMap[channelId] as? QuecDeviceClient

                        if (client != null) {
                            for (listener in client.listenerList) {
                                listener.dpsUpdate(client.device, dataPointsModel)

                                // For a pure Bluetooth remove action, each listener gets dpsUpdate
                                // first and then deviceRemoved. The client stays in clientMap
                                // here.
                                if (dataPointsModel.action == QuecIotDataPointsModel.QuecIotDataPointAction.QuecIotDataPointActionPureBtRemove) {
                                    listener.deviceRemoved(client.device)
                                }
                            }
                        }
                    }

                    override fun onBleClose(channelId: String) {
                        QLog.i(TAG, "[$channelId] onBleClose")
                    }

                    override fun onDisConnect(channelId: String, channelType: QuecIotChannelType) {
                        QLog.i(TAG, "[$channelId] onDisConnect")
                    }
                })
        }

        fun initWithDevice(device: QuecDeviceModel): QuecDeviceClientApi {
            // The second call with a known channelId returns the same instance after merging the
            // new model, so listeners already added stay attached.
            var client = clientMap[device.channelId]

            if (client == null) {
                client = QuecDeviceClient(device)
                clientMap[device.channelId] = client
            } else {
                client.updateDeviceInfo(device)
            }

            return client
        }

        /**
         * When the registry has no client, the manager's cached device is used to build one
         * through initWithDevice. The result is null only when neither the registry nor the cache
         * has the id.
         */
        fun initWithId(deviceId: String): QuecDeviceClientApi? {
            var client = clientMap[deviceId]
            if (client == null) {
                val cacheDevice = QuecIotChannelManager.getInstance().getCacheDevice(deviceId)
                if (cacheDevice != null) {
                    QLog.i(TAG, "[$deviceId] initWithId use cache device")
                    client = initWithDevice(cacheDevice)
                }
            }
            return client
        }

        fun updateDeviceInfo(device: QuecDeviceModel) {
            // Only refreshes a client that already exists and never creates one, unlike
            // initWithDevice.
            val client = clientMap[device.channelId]

            if (client != null) {
                client.updateDeviceInfo(device)
            }
        }

        /**
         * Only drops the registry entry: the channel is not closed and listeners are not cleared
         * here, so a later initWithDevice builds a new instance.
         */
        fun removeClient(deviceId: String) {
            QLog.i(TAG, "removeClient: $deviceId")
            clientMap.remove(deviceId)
        }
    }
}
