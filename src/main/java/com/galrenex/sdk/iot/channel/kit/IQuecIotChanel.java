/*
 * Package-private contract for the device channel layer: starting, tracking and closing per-device
 * connections, sending data points, and exposing BLE state and versions. Callers start channels
 * for a device list or for a single device, then send data with a chosen send mode and extra data,
 * and receive outcomes through IotResultCallback. Connection progress is observed through
 * per-device listeners that are registered with setConnectingStateListener and detached with
 * removeConnectingStateListener.
 */
package com.galrenex.sdk.iot.channel.kit;

import android.content.Context;

import com.galrenex.app.blesdk.v2.api.QuecBleClientApi;
import com.galrenex.basic.common.entity.QuecCallback;
import com.galrenex.basic.common.entity.QuecDeviceModel;
import com.galrenex.sdk.iot.channel.kit.callback.IotResultCallback;
import com.galrenex.sdk.iot.channel.kit.constaint.QuecIotChannelType;
import com.galrenex.sdk.iot.channel.kit.constaint.QuecIotDataSendMode;
import com.galrenex.sdk.iot.channel.kit.model.QuecBleVersion;
import com.galrenex.sdk.iot.channel.kit.model.QuecBleVersionInfo;
import com.galrenex.sdk.iot.channel.kit.model.QuecIotChannelExtraData;
import com.galrenex.sdk.iot.channel.kit.model.QuecIotDataPointsModel;
import com.galrenex.sdk.iot.channel.kit.util.OnChannelConnectingStateChange;

import java.util.List;

import org.json.JSONException;

/**
 * 根据手机网络状态,设备状态,决定设备通道连接方式
 * 1. BLE+WebSocket  2. WiFi+WebSocket 3.纯BLE(维护者数据更新连接)
 */
interface IQuecIotChanel {
    void init();

    QuecIotChannelType getChannelType(String pk);

    void closeWifiChannel();

    /**
     * 变更product时被调
     */
    void onDeviceOpen(String ownerId,String productKey);
    /**
     * 退出product
     */
    void onDeviceClose(String ownerId,String productKey);

    /**
     * Takes a product key and a device key, whereas onDeviceOpen and onDeviceClose take an owner
     * id with the product key.
     */
    void onDeviceAdd(String pk, String dk);

    /**
     * 上报设备数据
     *
     * @param eventId 功能点事件ID
     * @param dataList
     * @param dataSendMode
     * @param channelExtraData
     * @param callback
     */
    void sendData(String deviceId, int eventId, List<QuecIotDataPointsModel.DataModel> dataList, QuecIotDataSendMode dataSendMode, QuecIotChannelExtraData channelExtraData, IotResultCallback callback) throws JSONException;

    /**
     * 上报设备数据
     *
     * @param dataPoints
     * @param dataSendMode
     * @param channelExtraData
     * @param callback
     */
    void sendData(String productKey, QuecIotDataPointsModel dataPoints, QuecIotDataSendMode dataSendMode, QuecIotChannelExtraData channelExtraData, IotResultCallback callback);

    /**
     * 关闭所有通道
     */
    void closeAllChannels();

    /**
     * 获取已经连接的设备
     * @return
     */
    List<QuecDeviceModel> getConnectBleDeviceList();

    /**
     * 更新 TimeSync
     *
     */
    void updateTimeSync(String dk ,String timeSync);


    /**
     * Unlike startChannel, this takes no QuecIotDataSendMode, so any send mode used for these
     * devices is chosen by the implementation.
     */
    void startChannels(Context context, List<QuecDeviceModel> deviceList);

    void startChannel(Context context, QuecDeviceModel device, QuecIotDataSendMode quecIotDataSendMode);

    boolean isWebSocketSubscribe(QuecDeviceModel device);

    /**
     * Reports the state as a bare int whose values are defined by the implementation, not by an
     * enum declared here.
     */
    int getDeviceConnectingState(QuecDeviceModel device);

    /**
     * Attaches a listener for one device; detach it with removeConnectingStateListener, passing
     * the same device and listener.
     */
    void setConnectingStateListener(QuecDeviceModel device, OnChannelConnectingStateChange onChannelConnectingStateChange);

    void removeConnectingStateListener(QuecDeviceModel device, OnChannelConnectingStateChange onChannelConnectingStateChange);

    /**
     * Delivers the BLE client through QuecCallback instead of returning it, so the result may
     * arrive after this call returns.
     */
    void getConnectBleClientApi(String deviceKey, QuecCallback<QuecBleClientApi> callback);

    /**
     * Takes channelType as an int, while getChannelType returns a QuecIotChannelType enum.
     */
    void closeChannel(String productKey, int channelType);

    /**
     * The final modifiers on these interface parameters do not bind implementers.
     */
    boolean isOnlyBle(final String deviceId, final String productKey);

    QuecBleVersion getBleVersion(String deviceKey);

    /**
     * getBleVersion returns a single QuecBleVersion for a device key, while this returns a list
     * for the same key.
     */
    List<QuecBleVersionInfo> getBleVersionInfo(String deviceKey);

    /**
     * 解绑远程设备
     * @param ownerId
     * @param productKey
     * @param unbindBle
     */
    void unbindDevice(String ownerId, String productKey, boolean unbindBle);
}
