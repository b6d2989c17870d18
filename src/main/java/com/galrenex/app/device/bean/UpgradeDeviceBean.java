/*
 * Request bean naming one device by product and device key, together with the id of the upgrade
 * plan whose details are asked for. The setters store each value unchanged.
 */
package com.galrenex.app.device.bean;

/**
 * A device whose upgrade details are asked for.
 */
public class UpgradeDeviceBean {
    private String productKey;
    private String deviceKey;
    private String planId;

    public String getProductKey() { return productKey; }

    public void setProductKey(String productKey) { this.productKey = productKey; }

    public String getDeviceKey() { return deviceKey; }

    public void setDeviceKey(String deviceKey) { this.deviceKey = deviceKey; }

    public String getPlanId() { return planId; }

    public void setPlanId(String planId) { this.planId = planId; }
}
