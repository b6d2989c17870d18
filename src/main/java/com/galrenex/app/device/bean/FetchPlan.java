/*
 * Request bean for asking for a device's upgrade plan, carrying the device keys together with a
 * signature and its sign type. Nothing here computes the signature, so callers must set it before
 * sending.
 */
package com.galrenex.app.device.bean;

/**
 * Signed query of a device's upgrade plan.
 */
public class FetchPlan {
    private String productKey;
    private String deviceKey;
    private String signType;
    private String signature;

    public String getProductKey() { return productKey; }

    public void setProductKey(String productKey) { this.productKey = productKey; }

    public String getDeviceKey() { return deviceKey; }

    public void setDeviceKey(String deviceKey) { this.deviceKey = deviceKey; }

    public String getSignType() { return signType; }

    public void setSignType(String signType) { this.signType = signType; }

    public String getSignature() { return signature; }

    public void setSignature(String signature) { this.signature = signature; }
}
