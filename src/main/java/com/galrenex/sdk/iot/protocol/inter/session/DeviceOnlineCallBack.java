/*
 * Receives a device together with its new online flag when notified.
 */
package com.galrenex.sdk.iot.protocol.inter.session;

import com.galrenex.sdk.iot.protocol.inter.device.Device;

public interface DeviceOnlineCallBack {
    void deviceOnlineChanged(Device device, boolean online);
}
