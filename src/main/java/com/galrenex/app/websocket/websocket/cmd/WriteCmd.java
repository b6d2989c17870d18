/*
 * Four string fields that can be set but not read back. Because kv is a String rather than a
 * structure, its values are already encoded text when set and travel inside the frame as one
 * string.
 */
package com.galrenex.app.websocket.websocket.cmd;

/**
 * Data of a send frame: the command type, the device and its values (kv, a JSON text).
 */
public class WriteCmd {
    private String type;
    private String deviceKey;
    private String productKey;
    private String kv;

    public void setType(String type) { this.type = type; }

    public void setDeviceKey(String deviceKey) { this.deviceKey = deviceKey; }

    public void setProductKey(String productKey) { this.productKey = productKey; }

    public void setKv(String kv) { this.kv = kv; }
}
