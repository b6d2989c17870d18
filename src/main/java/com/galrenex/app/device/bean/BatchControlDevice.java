/*
 * Holds the four keys that identify one device in a batch control call, as a serializable bean
 * that also implements the base model interface; BatchParam keeps a list of these as its targets.
 */
package com.galrenex.app.device.bean;

import com.galrenex.basic.common.entity.QuecBaseModel;

import java.io.Serializable;

public class BatchControlDevice implements Serializable, QuecBaseModel {

    private String deviceKey;
    /**
     * The gateway keys start as empty strings rather than null, so a device built with the
     * no-argument constructor reports "" for them; the four-argument constructor replaces them
     * with whatever is passed, null included.
     */
    private String gatewayDeviceKey = "";
    private String gatewayProductKey = "";
    private String productKey;

    public BatchControlDevice() {
    }

    public BatchControlDevice(String productKey, String deviceKey, String gatewayDeviceKey, String gatewayProductKey) {
        this.productKey = productKey;
        this.deviceKey = deviceKey;
        this.gatewayDeviceKey = gatewayDeviceKey;
        this.gatewayProductKey = gatewayProductKey;
    }

    public String getDeviceKey() {
        return this.deviceKey;
    }

    public void setDeviceKey(String deviceKey) {
        this.deviceKey = deviceKey;
    }

    public String getGatewayDeviceKey() {
        return this.gatewayDeviceKey;
    }

    public void setGatewayDeviceKey(String gatewayDeviceKey) {
        this.gatewayDeviceKey = gatewayDeviceKey;
    }

    public String getGatewayProductKey() {
        return this.gatewayProductKey;
    }

    public void setGatewayProductKey(String gatewayProductKey) {
        this.gatewayProductKey = gatewayProductKey;
    }

    public String getProductKey() {
        return this.productKey;
    }

    public void setProductKey(String productKey) {
        this.productKey = productKey;
    }
}
