/*
 * Connection lifecycle states that QuecMqttClient stores and exposes through getConnectState.
 */
package com.galrenex.sdk.mqtt.channel.mqtt.client;

public enum QuecConnectState {
    CONNECTED,
    CONNECTING,
    DISCONNECT
}
