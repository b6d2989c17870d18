/*
 * Holds the product logo, name and binding mode from the older device-binding call; the class has
 * getters only, so it offers no way to change them.
 */
package com.galrenex.sdk.smart.config.api.bean;

import com.galrenex.basic.common.entity.QuecBaseModel;

import java.io.Serializable;

/**
 * 绑定设备接口返回的产品信息（旧版配网）
 */
public class DeviceBingdingResult implements Serializable, QuecBaseModel {
    private String productLogo;
    private String productName;
    private int bindingMode;

    public String getProductLogo() {
        return productLogo;
    }

    public String getProductName() {
        return productName;
    }

    public int getBindingMode() {
        return bindingMode;
    }
}
