/*
 * Names one device for an upgrade-detail query by product key, device key and plan id; the setters
 * do no checks, so planId stays 0 until it is set.
 */
package com.galrenex.sdk.ota.upgrade.model;

import com.galrenex.basic.common.entity.QuecBaseModel;

/**
 * 查询升级详情的设备：pk、dk 与升级计划 id
 */
public class UpgradeDeviceBean implements QuecBaseModel {
    private String productKey;
    private String deviceKey;
    private long planId;

    public String getProductKey() {
        return productKey;
    }

    public void setProductKey(String productKey) {
        this.productKey = productKey;
    }

    public String getDeviceKey() {
        return deviceKey;
    }

    public void setDeviceKey(String deviceKey) {
        this.deviceKey = deviceKey;
    }

    public long getPlanId() {
        return planId;
    }

    public void setPlanId(long planId) {
        this.planId = planId;
    }
}
