/*
 * Contract for UDP discovery that QuecUdpSocketManager implements: periodic broadcast of
 * already-encoded bytes, a receive loop, and a listener that gets each parsed device reply.
 */
package com.galrenex.sdk.socket.channel.kit.udp;

import com.galrenex.basic.common.entity.QuecDeviceModel;

/**
 * udp 广播发起与监听
 */
public interface IQuecUdpSocketManager {
    void startSendBroadcast(byte[] commandModel);

    void stopSendBroadcast();

    void startReceiveBroadcast();

    void stopReceiveBroadcast();

    /**
     * 設置接收广播消息回调
     * @param onMessageListener
     */
    QuecUdpSocketManager setOnMessageListener(OnMessageListener onMessageListener);
    void removeOnMessageListener();

    interface OnMessageListener {
        void onMessage(QuecDeviceModel deviceModel);
    }

}
