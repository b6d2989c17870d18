/*
 * Names a device by its deviceKey and productKey plus a list of message types; there are only
 * setters, and the list is kept by reference as passed.
 */
package com.galrenex.app.websocket.websocket.cmd;

import java.util.List;

/**
 * A device to subscribe to and the message types wanted.
 */
public class SubscribeCmd {
    private String deviceKey;
    private String productKey;
    private List<String> messageType;

    public void setDeviceKey(String deviceKey) { this.deviceKey = deviceKey; }

    public void setProductKey(String productKey) { this.productKey = productKey; }

    public void setMessageType(List<String> messageType) { this.messageType = messageType; }
}
