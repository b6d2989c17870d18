/*
 * Receives the device key and status once a Wi-Fi switch succeeds.
 */
package com.galrenex.app.device.iot;

import com.galrenex.sdk.iot.channel.kit.chanel.bean.DeviceStatusBean;

public interface WifiChangeListener {
    void onChange(String dk, DeviceStatusBean result);
}
