/*
 * Both keys are set once by the constructor, and the class has no getters or setters.
 */
package com.galrenex.app.device.param;

/**
 * A device named by its keys, as sent in group and upgrade-plan device lists.
 */
public class AddDeviceParam {
    private String productKey;
    private String deviceKey;

    public AddDeviceParam(String productKey, String deviceKey) {
        this.productKey = productKey;
        this.deviceKey = deviceKey;
    }
}
