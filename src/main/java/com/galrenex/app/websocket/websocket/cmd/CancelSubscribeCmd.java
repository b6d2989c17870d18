/*
 * Carries the same device key pair as SubscribeCmd but no message types; both keys stay null
 * unless set.
 */
package com.galrenex.app.websocket.websocket.cmd;

/**
 * A device to unsubscribe from.
 */
public class CancelSubscribeCmd {
    private String deviceKey;
    private String productKey;

    public void setDeviceKey(String deviceKey) { this.deviceKey = deviceKey; }

    public void setProductKey(String productKey) { this.productKey = productKey; }
}
