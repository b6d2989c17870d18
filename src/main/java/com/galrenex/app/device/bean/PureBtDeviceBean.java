package com.galrenex.app.device.bean;

/**
 * A pure-Bluetooth device whose reset credentials are asked for (sent as JSON).
 */
public class PureBtDeviceBean {
}
