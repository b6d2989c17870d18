/*
 * Holds one device's upgrade detail from a batch query: product and device keys, plan id, device
 * and confirm status codes, progress and component versions, all read-only here. Only model can be
 * set, so a caller can attach the local query object and tie each result back to the request that
 * asked for it.
 */
package com.galrenex.sdk.ota.upgrade.model;

import com.galrenex.basic.common.entity.QuecBaseModel;
import com.galrenex.sdk.ota.upgrade.entry.QuecOtaInfo;

import java.util.List;

/**
 * 设备升级详情（getBatchUpgradeDetails 的一项）；model 为本地附加的查询对象
 */
public class OtaUpgradeStatusModel implements QuecBaseModel {
    private String productKey;
    private String deviceKey;
    private long planId;
    private int deviceStatus;
    private int userConfirmStatus;
    private float upgradeProgress;
    private List<QuecOtaInfo.ComVer> comVerList;
    private OtaUpgradeModel model;

    public String getProductKey() {
        return productKey;
    }

    public String getDeviceKey() {
        return deviceKey;
    }

    public long getPlanId() {
        return planId;
    }

    public int getDeviceStatus() {
        return deviceStatus;
    }

    public int getUserConfirmStatus() {
        return userConfirmStatus;
    }

    public float getUpgradeProgress() {
        return upgradeProgress;
    }

    /**
     * Returned as held, without a copy, so changes made through it show in this model.
     */
    public List<QuecOtaInfo.ComVer> getComVerList() {
        return comVerList;
    }

    public OtaUpgradeModel getModel() {
        return model;
    }

    public void setModel(OtaUpgradeModel model) {
        this.model = model;
    }
}
