/*
 * Default UUID strings for the service and data characteristics. The read, notify and write
 * defaults share one characteristic UUID, so a single characteristic serves all three.
 */
package com.galrenex.app.blesdk.constant;

public class BleConstant {
    public static final String DEFAULT_SERVICE_UUID = "0000180a-0000-1000-8000-00805f9b34fb";
    public static final String DEFAULT_READ_UUID = "00009c40-0000-1000-8000-00805f9b34fb";
    public static final String DEFAULT_NOTIFY_UUID = "00009c40-0000-1000-8000-00805f9b34fb";
    public static final String DEFAULT_WRITE_UUID = "00009c40-0000-1000-8000-00805f9b34fb";
}
