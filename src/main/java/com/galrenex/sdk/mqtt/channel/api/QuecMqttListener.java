/*
 * Callback contract for channel events: subscribe outcomes per product and device key, connection
 * changes, and incoming payloads flagged as TTLV or not.
 */
package com.galrenex.sdk.mqtt.channel.api;

public interface QuecMqttListener {
    void onSubscribed(String productKey,String deviceKey);
    void onSubscribedFail(String productKey,String deviceKey, Throwable throwable);
    void onDisconnect();
    void onConnectFailed(Throwable throwable);
    void onConnected();
    void onData(String productKey,String deviceKey,boolean isTtlv, byte[] data);
}
