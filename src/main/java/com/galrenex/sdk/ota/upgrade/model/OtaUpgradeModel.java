/*
 * Holds one device's OTA upgrade request: its product and device keys, the upgrade plan id, a
 * device status, whether the upgrade is manual, and a monitor mode. The shorter constructors chain
 * into the five-argument one, which fills each field through its setter. So by default an upgrade
 * is silent (manual false) and uses DEFAULT_MONITOR_MODE. deviceStatus is never set by a
 * constructor and stays 0 until setDeviceStatus is called.
 */
package com.galrenex.sdk.ota.upgrade.model;

import com.galrenex.basic.common.entity.QuecBaseModel;

import java.io.Serializable;

public class OtaUpgradeModel implements QuecBaseModel, Serializable {
    /**
     * 循环请求升级信息.
     */
    public final static int LOOP_MONITOR_MODE = 0;
    /**
     * 第一次请求升级信息.
     */
    public final static int FIRST_MONITOR_MODE = 1;
    /**
     * 默认是第一次触发请求，还是循环请求.
     */
    public final static int DEFAULT_MONITOR_MODE = -1;

    private String pk;
    private String dk;
    private long planId;
    /**
     * Not filled by any constructor, so it reads 0 until setDeviceStatus runs.
     */
    private int deviceStatus;
    private boolean manual; //默认是非手动升级，静默升级
    /**
     * Meant for one of the three mode constants above, but setMonitorMode stores any int without
     * checking.
     */
    private int monitorMode; //默认是第一次触发请求，还是循环请求.

    /**
     * Same as the four-argument form with manual false, so the upgrade is silent.
     */
    public OtaUpgradeModel(String productKey, String deviceKey, long planId) {
        this(productKey, deviceKey, planId, false);
    }

    /**
     * Monitor mode is left at DEFAULT_MONITOR_MODE (-1).
     */
    public OtaUpgradeModel(String productKey, String deviceKey, long planId, boolean manual) {
        this(productKey, deviceKey, planId, manual, DEFAULT_MONITOR_MODE);
    }

    /**
     * Every other constructor ends here, and each value passes through its setter, so a change to
     * a setter also changes construction.
     */
    public OtaUpgradeModel(String productKey, String deviceKey, long planId, boolean manual, int mode) {
        super();
        setPk(productKey);
        setDk(deviceKey);
        setPlanId(planId);
        setManual(manual);
        setMonitorMode(mode);
    }

    public int getDeviceStatus() {
        return deviceStatus;
    }

    public void setDeviceStatus(int deviceStatus) {
        this.deviceStatus = deviceStatus;
    }

    public boolean isManual() {
        return manual;
    }

    public void setManual(boolean manual) {
        this.manual = manual;
    }

    public String getPk() {
        return pk;
    }

    public void setPk(String productKey) {
        this.pk = productKey;
    }

    public String getDk() {
        return dk;
    }

    public void setDk(String deviceKey) {
        this.dk = deviceKey;
    }

    public int getMonitorMode() {
        return monitorMode;
    }

    public void setMonitorMode(int monitorMode) {
        this.monitorMode = monitorMode;
    }

    public long getPlanId() {
        return planId;
    }

    public void setPlanId(long planId) {
        this.planId = planId;
    }

    @Override
    public String toString() {
        // Includes every field, deviceStatus among them, for logging.
        return "OtaUpgradeModel{" +
                "pk='" + pk + '\'' +
                ", dk='" + dk + '\'' +
                ", planId=" + planId +
                ", deviceStatus=" + deviceStatus +
                ", manual=" + manual +
                ", monitorMode=" + monitorMode +
                '}';
    }
}
