package com.galrenex.app.smart_home_sdk.bean;

/**
 * Devices added to or removed from a family's common devices (sent as JSON).
 */
public class CommonUsedDeviceParam {
}
