package com.galrenex.sdk.iot.channel.kit.v2

import com.galrenex.app.blesdk.v2.api.QuecBleClientApi
import com.galrenex.basic.common.entity.QuecCallback
import com.galrenex.basic.common.entity.QuecDeviceModel
import com.galrenex.basic.common.entity.QuecSimpleCallBack
import com.galrenex.sdk.iot.channel.kit.chanel.bean.DeviceStatusBean
import com.galrenex.sdk.iot.channel.kit.chanel.bean.WifiInfoBean
import com.galrenex.sdk.iot.channel.kit.constaint.QuecIotChannelType
import com.galrenex.sdk.iot.channel.kit.constaint.QuecIotDataSendMode
import com.galrenex.sdk.iot.channel.kit.model.QuecBleVersion
import com.galrenex.sdk.iot.channel.kit.model.QuecIotChannelExtraData
import com.galrenex.sdk.iot.channel.kit.model.QuecIotDataPointsModel

/**
 * Device-level channel contract. Every async call reports through its callback rather than a
 * return value. Overloads with a nullable mode or extraData leave the choice of transport to the
 * implementation when null is passed.
 */
interface QuecDeviceClientApi {
    /**
     * 当前设备 dps 异步请求
     * @param dps List<QuecIotDataPointsModel.DataModel>
     * @param callback QuecSimpleCallBack
     */
    fun readDps(dps: List<QuecIotDataPointsModel.DataModel>, callback: QuecSimpleCallBack?)

    /**
     * 当前设备 dps 异步请求
     * @param dps List<QuecIotDataPointsModel.DataModel>
     * @param mode QuecIotDataSendMode?
     * @param extraData QuecIotChannelExtraData?
     * @param callback QuecSimpleCallBack
     */
    fun readDps(dps: List<QuecIotDataPointsModel.DataModel>, mode: QuecIotDataSendMode, extraData: QuecIotChannelExtraData? = null, callback: QuecSimpleCallBack?)

    /**
     * 当前设备 dps 异步请求
     * @param dps List<QuecIotDataPointsModel.DataModel>
     * @param mode QuecIotDataSendMode?
     * @param callback QuecSimpleCallBack
     */
    fun readDps(dps: List<QuecIotDataPointsModel.DataModel>, mode: QuecIotDataSendMode, callback: QuecSimpleCallBack?)
    /**
     * 写入数据异步请求
     * @param dps List<QuecIotDataPointsModel.DataModel>
     * @param callback (error: Throwable?) -> Unit
     */
    fun writeDps(
        dps: List<QuecIotDataPointsModel.DataModel>,
        callback: QuecSimpleCallBack?
    )

    /**
     * 写入数据异步请求
     * @param dps List<QuecIotDataPointsModel.DataModel>
     * @param mode QuecIotDataSendMode?
     * @param callback (error: Throwable?) -> Unit
     */
    fun writeDps(
        dps: List<QuecIotDataPointsModel.DataModel>,
        mode: QuecIotDataSendMode,
        callback: QuecSimpleCallBack?
    )

    /**
     * 写入数据异步请求
     * @param dps List<QuecIotDataPointsModel.DataModel>
     * @param mode QuecIotDataSendMode?
     * @param extraData QuecIotChannelExtraData?
     * @param callback (error: Throwable?) -> Unit
     */
    fun writeDps(
        dps: List<QuecIotDataPointsModel.DataModel>,
        mode: QuecIotDataSendMode,
        extraData: QuecIotChannelExtraData? = null,
        callback: QuecSimpleCallBack?
    )
    /**
     * 透传数据写入异步请求
     * @param transparentData ByteArray
     * @param callback (error: Throwable?) -> Unit
     */
    fun writeTransparent(
        transparentData: ByteArray,
        callback: QuecSimpleCallBack?
    )

    /**
     * 透传数据写入异步请求
     * @param transparentData ByteArray
     * @param mode QuecIotDataSendMode?
     * @param extraData QuecIotChannelExtraData?
     * @param callback (error: Throwable?) -> Unit
     */
    fun writeTransparent(
        transparentData: ByteArray,
        mode: QuecIotDataSendMode,
        extraData: QuecIotChannelExtraData? = null,
        callback: QuecSimpleCallBack?
    )

    /**
     * 删除设备异步请求
     * @param callback (error: Throwable?) -> Unit
     */
    fun remove(callback: QuecSimpleCallBack)

    /**
     * 蓝牙设备删除异步请求
     *
     * @param isInit Boolean 是否二次配网
     * @param callback QuecSimpleCallBack
     */
    fun removeBtWithIsInit(isInit: Boolean, callback: QuecSimpleCallBack)
    /**
     * 向蓝牙设备写入切换wifi
     * @param newSsid String 将要切换的新Wi-Fi名称
     * @param pwd String 将要切换的新Wi-Fi密码
     * @param oldSsid String? 当前设备连接的Wi-Fi名称
     * @param callback (error: Throwable?) -> Unit
     */
    fun writeSwitchWiFiToDeviceWithNewSsid(
        newSsid: String,
        pwd: String,
        oldSsid: String? = null,
        callback: QuecSimpleCallBack
    )
    /**
     * 异步获取设备当前所有状态
     * @param callback (deviceStatus: DeviceStatusBean?, error: Throwable?) -> Unit
     */
    fun readDeviceStatusWithResult(callback: QuecCallback<DeviceStatusBean?>)

    /**
     * 异步获取设备当前所有状态
     * @param mode QuecIotDataSendMode?
     * @param typeList MutableList<QuecIotDataPointsModel.DataModel>?
     * @param callback (deviceStatus: DeviceStatusBean?, error: Throwable?) -> Unit
     */
    fun readDeviceStatusWithResult(
        mode: QuecIotDataSendMode,
        typeList: List<QuecIotDataPointsModel.DataModel>,
        callback: QuecCallback<DeviceStatusBean?>
    )

    /**
     * 异步获取当前设备附近的Wi-Fi列表
     * @param callback (wifiInfoList: List<WifiInfoBean>?, error: Throwable?) -> Unit
     */
    fun readDeviceNearbyWiFiListWithResult(callback: QuecCallback<List<WifiInfoBean>?>)

    /**
     * 异步获取当前设备附近的Wi-Fi列表
     * @param mode QuecIotDataSendMode?
     * @param callback (wifiInfoList: List<WifiInfoBean>?, error: Throwable?) -> Unit
     */
    fun readDeviceNearbyWiFiListWithResult(
        mode: QuecIotDataSendMode,
        callback: QuecCallback<List<WifiInfoBean>?>
    )

    /**
     * 上传当前设备的所有历史数据异步请求
     *
     * @param callback (error: Throwable?) -> Unit
     */
    fun uploadDeviceHistoricalData(callback: QuecSimpleCallBack)

    /**
     * 更新设备信息
     * @param device QuecDeviceModel
     */
    fun updateDeviceInfo(device: QuecDeviceModel)

    /**
     * 添加监听
     * @param listener 设备回调监听
     */
    fun addListener(listener: Listener)

    /**
     * 移除监听
     * @param listener 设备回调监听
     */
    fun removeListener(listener: Listener)

    /**
     * 获取设备蓝牙版本
     * @return QuecBleVersion
     */
    val bleVersion: QuecBleVersion?

    /**
     * 自动的方式连接设备
     */
    fun connect()

    /**
     * 根据方式连接设备
     * @param mode QuecIotDataSendMode
     */
    fun connectWithMode(mode: QuecIotDataSendMode)

    /**
     * 获取当前设备连接的蓝牙客户端
     * @param callback QuecCallback<QuecBleClientApi>
     */
    fun getConnectBleClient(callback: QuecCallback<QuecBleClientApi>)

    /**
     * 断开所有类型的连接
     */
    fun disconnect()

    /**
     * 断开某一种类型的连接
     * @param type QuecIotChannelType
     */
    fun disconnectWithType(type: QuecIotChannelType)

    /**
     * 校准时间
     */
    fun timeZoneSync()

    /**
     * 获取设备id
     */
    val deviceId: String

    /**
     * 获取设备模型
     */
    val model: QuecDeviceModel

    /**
     * 获取连接状态
     */
    val connectState: Int

    /**
     * 获取连接中状态
     */
    val connectingState: Int

    /**
     * 是否是仅仅蓝牙连接
     * @return Boolean 是否是仅仅蓝牙连接
     */
    val isOnlyBle: Boolean

    /**
     * Receives state pushes for one device. connectingState and onlineState are plain Int codes,
     * so listeners must compare against the matching state constants instead of an enum.
     */
    interface Listener {
        /**
         * 设备连接状态变化
         * @param device QuecDeviceModel 当前变化的设备
         * @param connectingState 连接状态。QuecIotChannelConnectingState
         */
        fun connectingStateUpdate(device: QuecDeviceModel, connectingState: Int)

        /**
         * 设备在线状态变化
         * @param device QuecDeviceModel 当前变化的设备
         * @param onlineState 在线状态。QuecIotChannelOnlineState
         */
        fun onlineUpdate(device: QuecDeviceModel, onlineState: Int)

        /**
         * 设备信息变化
         * @param device QuecDeviceModel 当前变化的设备
         */
        fun deviceInfoUpdate(device: QuecDeviceModel)

        /**
         * 设备移除
         * @param device QuecDeviceModel 当前变化的设备
         */
        fun deviceRemoved(device: QuecDeviceModel)

        /**
         * 设备有新状态变化
         * @param device QuecDeviceModel 当前变化的设备
         * @param dps QuecIotDataPointsModel
         */
        fun dpsUpdate(device: QuecDeviceModel, dps: QuecIotDataPointsModel)

    }
}
