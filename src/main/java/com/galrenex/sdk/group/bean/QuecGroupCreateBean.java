/*
 * Collects the input for creating a group: the fid and frid identifiers, the group device name,
 * the common-used flag, and the devices to include as QuecGroupCreateDeviceBean entries. Every
 * field defaults to null or false until its setter is called, and no accessor checks the value it
 * stores.
 */
package com.galrenex.sdk.group.bean;

import com.galrenex.basic.common.entity.QuecBaseModel;

import java.util.List;

public class QuecGroupCreateBean implements QuecBaseModel {
    private String fid;
    private String groupDeviceName;

    private String frid;
    private boolean isCommonUsed;

    public String getGroupDeviceName() {
        return groupDeviceName;
    }

    public void setGroupDeviceName(String groupDeviceName) {
        this.groupDeviceName = groupDeviceName;
    }

    /**
     * Declared among the methods but an ordinary field. It stays null until setDeviceList is
     * called, and the getter returns the same list object.
     */
    private List<QuecGroupCreateDeviceBean> deviceList;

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
