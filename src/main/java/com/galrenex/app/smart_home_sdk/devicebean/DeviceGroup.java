package com.galrenex.app.smart_home_sdk.devicebean;

/**
 * A device group to create (sent as parameters).
 */
public class DeviceGroup {
}
