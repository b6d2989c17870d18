/*
 * Collects the input for editing a group. It has the same fields as QuecGroupCreateBean plus the
 * gdid that QuecGroupBean also carries. All fields are plain values set through accessors, with no
 * checks.
 */
package com.galrenex.sdk.group.bean;

import com.galrenex.basic.common.entity.QuecBaseModel;

import java.util.List;

public class QuecGroupEditBean implements QuecBaseModel {
    private String fid;
    private String gdid;
    private String groupDeviceName;

    private String frid;

    /**
     * Uses QuecGroupCreateDeviceBean entries, the same element type as the create input, so one
     * device list type serves both. It is null until setDeviceList is called.
     */
    private List<QuecGroupCreateDeviceBean> deviceList;

    public String getGroupDeviceName() {
        return groupDeviceName;
    }

    public void setGroupDeviceName(String groupDeviceName) {
        this.groupDeviceName = groupDeviceName;
    }

    public String getGdid() {
        return gdid;
    }

    public void setGdid(String gdid) {
        this.gdid = gdid;
    }

    /**
     * Declared below earlier methods but an ordinary primitive field. It is false until
     * setCommonUsed is called.
     */
    private boolean isCommonUsed;

    public boolean isCommonUsed() {
        return isCommonUsed;
    }

    public void setCommonUsed(boolean commonUsed) {
        isCommonUsed = commonUsed;
    }

    public String getFid() {
        return fid;
    }

    public void setFid(String fid) {
        this.fid = fid;
    }

    public String getFrid() {
        return frid;
    }

    public void setFrid(String frid) {
        this.frid = frid;
    }

    public List<QuecGroupCreateDeviceBean> getDeviceList() {
        return deviceList;
    }

    public void setDeviceList(List<QuecGroupCreateDeviceBean> deviceList) {
        this.deviceList = deviceList;
    }
}
