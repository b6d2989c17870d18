/*
 * Reports a status for one component of a device, named by productKey, deviceKey and componentNo,
 * along with a signature; a plain serializable bean whose fields are stored and read back
 * unchanged.
 */
package com.galrenex.app.device.bean;

import com.galrenex.basic.common.entity.QuecBaseModel;

import java.io.Serializable;

public class PlanUpdateStatus implements Serializable, QuecBaseModel {
    private String componentNo;
    private String deviceKey;
    private String productKey;
    private int reportStatus;
    /**
     * Stored exactly as set; nothing here computes it from the other fields, so the caller
     * supplies a value that goes with them.
     */
    private String signature;

    public String getProductKey() {
        return this.productKey;
    }

    public void setProductKey(String productKey) {
        this.productKey = productKey;
    }

    public String getDeviceKey() {
        return this.deviceKey;
    }

    public void setDeviceKey(String deviceKey) {
        this.deviceKey = deviceKey;
    }

    public String getComponentNo() {
        return this.componentNo;
    }

    public void setComponentNo(String componentNo) {
        this.componentNo = componentNo;
    }

    public String getSignature() {
        return this.signature;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public int getReportStatus() {
        return this.reportStatus;
    }

    public void setReportStatus(int reportStatus) {
        this.reportStatus = reportStatus;
    }
}
