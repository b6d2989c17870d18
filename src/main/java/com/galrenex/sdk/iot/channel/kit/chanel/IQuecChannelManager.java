/*
 * Contract for a channel manager that sends TTLV command objects to devices by device key,
 * refreshes time sync, closes or clears channels, switches among transports for a map of devices
 * and forwards transparent byte data. Two nested interfaces let the manager pass work outward: a
 * login delegate that sends the random code and the login request, and a listener that receives
 * data, connect, disconnect and BLE-close events tagged with the device id.
 */
package com.galrenex.sdk.iot.channel.kit.chanel;

import com.galrenex.basic.common.entity.QuecDeviceModel;
import com.galrenex.basic.common.utils.ttlv.model.QuecTtlvCommandModel;
import com.galrenex.sdk.iot.channel.kit.callback.IotResultCallback;
import com.galrenex.sdk.iot.channel.kit.constaint.QuecIotChannelType;
import com.galrenex.sdk.iot.channel.kit.model.QuecIotDataPointsModel;

import java.util.Map;

public interface IQuecChannelManager {

    /**
     * 通道管理接口代理，用于处理复杂场景
     */
    interface IQuecChannelLoginDelegate {

        /**
         * 发送随机码
         *
         * @param deviceKey
         */
        void sendRandom(String deviceKey);

        /**
         * 安全验证
         *
         * @param deviceKey
         * @param productKey
         */
        void sendLogin(String deviceKey, String productKey);
    }

    /**
     * 前逻辑代理回调
     */
    interface IQuecCallBackListener {

        /**
         * 数据回调
         *
         * @param deviceId
         * @param type
         * @param datapoints
         */
        void onData(String deviceId, QuecIotChannelType type, QuecIotDataPointsModel datapoints);

        /**
         * 通道关闭
         *
         * @param deviceId
         * @param type
         */
        void onDisConnect(String deviceId, QuecIotChannelType type);


        /**
         * 通道连接
         *
         * @param deviceId
         */
        void onConnect(String deviceId, QuecIotChannelType quecIotChannelType, boolean ps, String msg);

        /**
         * ble通道关闭
         *
         * @param deviceId
         */
        void onBleClose(String deviceId);
    }


    /**
     * 读取本地timesync，发送更新请求
     */
    void updateTimeSync(String deviceKey);

    /**
     * 下发字节码数据
     *
     * @param deviceKey
     * @param command
     */
    void sendData(String deviceKey, QuecTtlvCommandModel command);

    /**
     * 关闭通道
     *
     * @param deviceKey
     */
    void closeChannel(String deviceKey);

    /**
     * 关闭所有通道
     */
    void closeChannelAll();

    /**
     * 清除通道数据和设备列表
     *
     * @param deviceKey
     */
    void cleanChannelData(String deviceKey);


    /**
     * 更新设备,处理wifi通道
     *
     * @param device
     */
    void updateDeviceInfo(QuecDeviceModel device);


    /**
     * Takes only the device key, unlike unbindDevice in IQuecIotChanel, which takes an owner id
     * and a product key.
     */
    void unbindDevice(String deviceKey, boolean nottifyServer);

    /**
     * 多传输通道切换
     */
    void startMultiChannel(Map<String, QuecDeviceModel> devices);

    void stopBroadcast();


    /**
     * Reports the outcome through an IotResultCallback typed to Integer, and names the target by
     * ownerId rather than by the deviceKey that sendData uses.
     */
    void sendTransparentData(String ownerId, byte[] data,IotResultCallback<Integer> callback);
}
