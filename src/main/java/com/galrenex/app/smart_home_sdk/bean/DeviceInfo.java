package com.galrenex.app.smart_home_sdk.bean;

/**
 * New settings of a family device (sent as JSON).
 */
public class DeviceInfo {
}
