/*
 * Request bean that turns a device's offline reminder on or off. The flag is a String rather than
 * a boolean, so whatever text the caller sets is sent unchanged, and the device is named by
 * product and device key.
 */
package com.galrenex.app.device.bean;

/**
 * A device's offline-reminder switch.
 */
public class OfflineReminder {
    private String productKey;
    private String deviceKey;
    private String enableOfflineReminder;

    public String getProductKey() { return productKey; }

    public void setProductKey(String productKey) { this.productKey = productKey; }

    public String getDeviceKey() { return deviceKey; }

    public void setDeviceKey(String deviceKey) { this.deviceKey = deviceKey; }

    public String getEnableOfflineReminder() { return enableOfflineReminder; }

    public void setEnableOfflineReminder(String enableOfflineReminder) { this.enableOfflineReminder = enableOfflineReminder; }
}
