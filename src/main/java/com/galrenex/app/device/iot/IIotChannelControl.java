package com.galrenex.app.device.iot;

import android.content.Context;

import com.galrenex.app.blesdk.v2.api.QuecBleClientApi;
import com.galrenex.app.device.bean.BatchControlDevice;
import com.galrenex.app.device.bean.BatchControlModel;
import com.galrenex.app.device.bean.DpsHttpExtraDataBean;
import com.galrenex.basic.common.entity.QuecCallback;
import com.galrenex.basic.common.entity.QuecDeviceModel;
import com.galrenex.sdk.iot.channel.kit.callback.IotResultCallback;
import com.galrenex.sdk.iot.channel.kit.chanel.IQuecChannelManager;
import com.galrenex.sdk.iot.channel.kit.constaint.QuecIotDataSendMode;
import com.galrenex.sdk.iot.channel.kit.model.QuecBleVersion;
import com.galrenex.sdk.iot.channel.kit.model.QuecBleVersionInfo;
import com.galrenex.sdk.iot.channel.kit.model.QuecIotChannelExtraData;
import com.galrenex.sdk.iot.channel.kit.model.QuecIotDataPointsModel;
import com.galrenex.sdk.iot.channel.kit.util.OnChannelConnectingStateChange;

import java.util.List;

/**
 * Deprecated package-private contract for the device channel controller. setListener returns
 * IotChannelController, which allows chained calls on the implementation.
 */
@Deprecated
interface IIotChannelControl {

    /**
     * Prepares the controller. It is expected to run before any channel is opened, started or
     * written.
     */
    void init();

    /**
     * 开启设备通道
     * @param productKey
     * @param deviceName
     */
    void onDeviceOpen(String productKey, String deviceName);

    /**
     * 关闭设备通道
     * @param productKey
     * @param deviceName
     */
    void onDeviceClose(String productKey, String deviceName);

    /**
     * 添加设备通道
     * @param productKey
     * @param deviceName
     */
    void onDeviceAdd(String productKey, String deviceName);

    /**
     * 启动多个通道
     * @param models
     */
    void startChannels(Context context, List<QuecDeviceModel> models,IQuecChannelManager.IQuecCallBackListener listener);

    /**
     * 设置监听
     * @param onListener
     */
    IotChannelController setListener(IQuecChannelManager.IQuecCallBackListener onListener);

    /**
     * 删除监听器
     * @param listener
     */
    void removeListener(IQuecChannelManager.IQuecCallBackListener listener);

    /**
     * 开启单个通道
     * @param context
     * @param model
     * @param mode
     */
    void startChannel(Context context, QuecDeviceModel model, QuecIotDataSendMode mode);

    /**
     * 关闭所有通道
     */
    void closeChannelAll();
    /**
     * 关闭通道
     * @param deviceId
     */
    void closeChannel(String deviceId, int sendMode);

    /**
     * 获取设备的在线状态
     *
     * @param deviceId
     * @return
     */
    int getOnlineState(String deviceId);

    /**
     * 写数据模型  针对物模型进行写入
     * {@link Boolean}
     * {@link Integer}
     * {@link Enum} @{@link String} 针对枚举类型属性,value表示枚举标识符key需要转为String
     * {@link Long} 针对小数值扩展了100倍的小数
     *
     * @param deviceId
     * @param range
     * @param mode
     * @param extraData
     * @param callBack
     */
    void writeDps(String deviceId, List<QuecIotDataPointsModel.DataModel> range, QuecIotDataSendMode mode, QuecIotChannelExtraData extraData, IotResultCallback callBack);

    /**
     * 透传
     * {@link QuecIotDataSendMode }
     *
     * @param deviceId
     * @param value
     * @param mode      MQTT or BLE
     * @param extraData
     * @param callBack
     */
    void writeTransparent(String deviceId, byte[] value, QuecIotDataSendMode mode, QuecIotChannelExtraData extraData, IotResultCallback callBack);

    /**
     * 下发时区
     *
     * @param productKey
     * @param deviceName
     * @param callback
     */
    void timeZoneSync(String productKey, String deviceName, IotResultCallback callback);

    /**
     * 通过websocket 判断设备是否订阅
     * @param deviceModel
     * @return
     */
    boolean isWebsocketSubscribe(QuecDeviceModel deviceModel);

    /**
     * 判断是不是纯蓝牙设备
     * @param productKey
     * @param deviceName
     * @return
     */
    boolean isOnlyBle(String productKey,String deviceName);

    /**
     * 获取蓝牙版本信息
     * @param address 蓝牙地址
     * @return
     */
    List<QuecBleVersionInfo> getBleVersionInfo(String address);

    /**
     * 获取单个蓝牙版本信息
     * @param address 蓝牙地址
     * @return
     */
    QuecBleVersion getBleVersion(String address);

    /**
     *读取wifi列表
     *
     * @param deviceId
     * @param callBack
     */
    void readDeviceNearbyWiFiListWithResult(String deviceId, IotResultCallback callBack);

    /**
     *直接获取设备状态
     *
     * @param deviceId
     * @param callBack
     */
    void readDeviceStatusWithResult(String deviceId, IotResultCallback callBack);


    /**
     * BLE pure 支持写设备给出的wifi信息
     *
     * @param productKey
     * @param deviceName
     * @param ssid
     * @param psw
     * @param callBack
     */
    void writeSwitchWiFiToDeviceWithNewSsid(String productKey, String deviceName, String ssid, String psw, IotResultCallback callBack);

    /**
     * 单次读
     *
     * @param deviceId
     * @param range
     * @param mode
     * @param extraData
     * @param callBack
     */
    void readDps(String deviceId, List<QuecIotDataPointsModel.DataModel> range, QuecIotDataSendMode mode, QuecIotChannelExtraData extraData, IotResultCallback callBack);

    /**
     * 批量HTTP下发数据模型
     * @param models
     * @param deviceList
     * @param dpsType
     * @param dataBean
     * @param iQuecCallBack
     */
    void writeDpsByHttp(List<QuecIotDataPointsModel.DataModel> models, List<BatchControlDevice> deviceList, int dpsType, DpsHttpExtraDataBean dataBean, QuecCallback<BatchControlModel> iQuecCallBack);

    /**
     * 移除设备通道
     * @param deviceId 设备ID
     */
    void removeDeviceChannel(String deviceId);

    /**
     * Overload of removeDeviceChannel. isNoticeGroup controls whether group listeners are notified
     * of the removal. The one-argument form leaves that choice to the implementation.
     */
    void removeDeviceChannel(String deviceId,boolean isNoticeGroup);

    /**
     * 纯蓝牙设备保持连接
     * @param productKey 产品key
     */
    void bleOnlyCheckReopen(String productKey);

    /**
     * 获取连接状态
     * @param deviceModel 设备实体类
     * @return 连接状态
     */
    int getDeviceConnectingState(QuecDeviceModel deviceModel);

    /**
     * 删除状态监听
     * @param deviceModel 设备实体类
     */
    void removeConnectingStateListener(QuecDeviceModel deviceModel, OnChannelConnectingStateChange  listener);

    /**
     * 设置状态监听
     * @param deviceModel 设备实体类
     */
    void setConnectingStateListener(QuecDeviceModel deviceModel, OnChannelConnectingStateChange listener);

    /**
     * 获取正在连接的所有设备
     * @return
     */
    List<QuecDeviceModel> getConnectBleDeviceList();

    /**
     * 获取蓝牙连接状态
     * @return
     */
    int getBleState();

    /**
     * 根据MAC地址获取蓝牙API
     * @param mac MAC地址
     * @param cb 回调
     */
    void getConnectBleClientApi(String mac, QuecCallback<QuecBleClientApi> cb);
}
