/*
 * Single-method listener called with each connection change as one string.
 */
package com.galrenex.app.blesdk.listener;

/**
 * BLE 连接状态变化，参数为 RxBleConnection.RxBleConnectionState 的名称
 */
public interface IConnectChange {
    void onChange(String state);
}
