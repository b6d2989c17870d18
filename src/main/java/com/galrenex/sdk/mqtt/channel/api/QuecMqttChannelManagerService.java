/*
 * Exposes the MQTT channel through a process-wide singleton that forwards every
 * IQuecMqttChannelService call unchanged to the instance returned by
 * QuecMqttChannelManager.getInstance(). The wrapper adds no state or checks of its own. Connection
 * state, listeners and subscriptions all live in that manager, so callers of either object see the
 * same channel.
 */
package com.galrenex.sdk.mqtt.channel.api;

import com.galrenex.basic.common.entity.QuecSimpleCallBack;
import com.galrenex.sdk.mqtt.channel.QuecMqttChannelManager;

public class QuecMqttChannelManagerService implements IQuecMqttChannelService{
    /**
     * Captured once in the constructor. Every overridden method delegates to this reference, so
     * results, exceptions and callbacks come straight from the manager.
     */
    private final IQuecMqttChannelService service;

    /**
     * Returns the holder's instance. The first call triggers initialization of the holder class,
     * which creates this wrapper and fetches the manager.
     */
    public static QuecMqttChannelManagerService getInstance() {
        return ManagerHolder.mInstance;
    }

    private QuecMqttChannelManagerService() {
        service = QuecMqttChannelManager.getInstance();
    }

    /**
     * Initialization-on-demand holder: the JVM initializes this nested class only on first access,
     * and only once under its class-init lock, which gives a lazily created singleton without
     * explicit synchronization.
     */
    private static class ManagerHolder {
        private static final QuecMqttChannelManagerService mInstance = new QuecMqttChannelManagerService();
    }

    @Override
    public String getCurrUid() {
        return service.getCurrUid();
    }

    @Override
    public boolean isConnected() {
        return service.isConnected();
    }

    @Override
    public void setAutoReconnect(boolean isAutoReconnect) {
        service.setAutoReconnect(isAutoReconnect);
    }

    @Override
    public void connect() {
        service.connect();
    }

    @Override
    public void reconnect() {
        service.reconnect();
    }

    @Override
    public void subscribe(String productKey, String deviceName) {
        service.subscribe(productKey,deviceName);
    }

    @Override
    public void unsubscribe(String productKey, String deviceName) {
        service.unsubscribe(productKey,deviceName);
    }

    @Override
    public void sendMessage(QuecMqttMessageModel messageModel) {
        service.sendMessage(messageModel);
    }

    @Override
    public void sendMessage(QuecMqttMessageModel messageModel, QuecSimpleCallBack callBack) {
        service.sendMessage(messageModel,callBack);
    }

    @Override
    public void sendTtlvData(String productKey, String deviceName, byte[] data) {
        service.sendTtlvData(productKey,deviceName,data);
    }

    @Override
    public void sendTtlvData(String productKey, String deviceName, byte[] data, QuecSimpleCallBack callBack) {
        service.sendTtlvData(productKey,deviceName,data,callBack);
    }

    @Override
    public void sendTtlvDataSys(String productKey, String deviceName, byte[] data) {
        service.sendTtlvDataSys(productKey,deviceName,data);
    }

    @Override
    public void sendTtlvDataSys(String productKey, String deviceName, byte[] data, QuecSimpleCallBack callBack) {
        service.sendTtlvDataSys(productKey,deviceName,data,callBack);
    }

    @Override
    public void sendMessageSys(QuecMqttMessageModel messageModel) {
        service.sendMessageSys(messageModel);
    }

    @Override
    public void sendMessageSys(QuecMqttMessageModel messageModel, QuecSimpleCallBack callBack) {
        service.sendMessageSys(messageModel,callBack);
    }

    @Override
    public void setListener(QuecMqttListener quecMqttListener) {
        service.setListener(quecMqttListener);
    }

    @Override
    public void disconnect() {
        service.disconnect();
    }
}
