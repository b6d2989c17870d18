package com.galrenex.sdk.mqtt.channel.api;

import com.galrenex.basic.common.entity.QuecSimpleCallBack;

/**
 * MQTT操作接口
 */
public interface IQuecMqttChannelService {

    /**
     * 获取用户ID
     *
     * @return
     */
    String getCurrUid();


    /**
     * 是否连接成功
     *
     * @return
     */
    boolean isConnected();
    /**
     * 设置重连
     *
     * @param isAutoReconnect
     */
    void setAutoReconnect(boolean isAutoReconnect);
    /**
     * 连接
     */
    void connect();
    /**
     * 重连
     */
    void reconnect();
    /**
     * 订阅主题
     * @param productKey
     * @param deviceName
     */
    void subscribe(String productKey, String deviceName) ;

    /**
     * 取消订阅主题
     * @param productKey
     * @param deviceName
     */
    void unsubscribe(String productKey, String deviceName) ;
    /**
     * 发送消息
     *
     * @param messageModel
     */
    void sendMessage(QuecMqttMessageModel messageModel) ;

    /**
     * 发送消息
     *
     * @param messageModel
     * @param callBack
     */
    void sendMessage(QuecMqttMessageModel messageModel, QuecSimpleCallBack callBack) ;

    /**
     * 发送TTLV数据
     *
     * @param productKey
     * @param deviceName
     * @param data
     */
    void sendTtlvData(String productKey, String deviceName, byte[] data) ;

    /**
     * 发送TTLV数据
     *
     * @param productKey
     * @param deviceName
     * @param data
     * @param callBack
     */
    void sendTtlvData(String productKey, String deviceName, byte[] data, QuecSimpleCallBack callBack) ;

    /**
     * 发送TTLV数据 系统模块接口
     *
     * @param productKey
     * @param deviceName
     * @param data
     */
    void sendTtlvDataSys(String productKey, String deviceName, byte[] data) ;

    /**
     * 发送TTLV数据 系统模块接口
     *
     * @param productKey
     * @param deviceName
     * @param data
     * @param callBack
     */
    void sendTtlvDataSys(String productKey, String deviceName, byte[] data, QuecSimpleCallBack callBack) ;


    /**
     * 发送消息
     *
     * @param messageModel
     */
    void sendMessageSys(QuecMqttMessageModel messageModel) ;

    /**
     * 发送消息
     *
     * @param messageModel
     * @param callBack
     */
    void sendMessageSys(QuecMqttMessageModel messageModel, QuecSimpleCallBack callBack) ;

    /**
     * 添加监听
     *
     * @param quecMqttListener
     */
    void setListener(QuecMqttListener quecMqttListener);


    /**
     * 中断连接
     */
    void disconnect();

}
