/*
 * Callback pair that reports only whether an operation succeeded or failed.
 */
package com.galrenex.sdk.mqtt.channel.api;

public interface QuecMqttResultListener {
    void onSuccess();
    void onFailed();
}
