package com.galrenex.app.smart_home_sdk.bean;

/**
 * A family's common device (sent as JSON).
 */
public class CommonDevice {
}
