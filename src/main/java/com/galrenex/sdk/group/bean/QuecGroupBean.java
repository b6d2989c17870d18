/*
 * Describes one group device as returned to callers: its fid, gdid and frid identifiers, its
 * display and room names, its common-used flag, a member count, the member device list and the
 * online status. The class implements Serializable, so an instance can go through Java
 * serialization. Its member entries are QuecGroupDeviceBean, which is also Serializable, but the
 * list object passed to setDeviceList must be serializable too for that to succeed.
 */
package com.galrenex.sdk.group.bean;

import com.galrenex.basic.common.entity.QuecBaseModel;

import java.io.Serializable;
import java.util.List;

public class QuecGroupBean implements QuecBaseModel, Serializable {
    private String fid;
    private String gdid;
    private String deviceName;
    private String frid;
    private boolean isCommonUsed;
    private String roomName;
    /**
     * Stored on its own, apart from deviceList. Nothing here keeps this count equal to the list
     * size, so the two can differ.
     */
    private int groupDeviceDeviceNum;

    /**
     * Null until setDeviceList runs. getDeviceList returns this same list, not a copy.
     */
    private List<QuecGroupDeviceBean> deviceList;

    private int onlineStatus;

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public String getGdid() {
        return gdid;
    }

    public void setGdid(String gdid) {
        this.gdid = gdid;
    }

    public boolean isCommonUsed() {
        return isCommonUsed;
    }

    public void setCommonUsed(boolean isCommonUsed) {
        this.isCommonUsed = isCommonUsed;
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

    public String getRoomName() {
        return roomName;
    }

    public void setRoomName(String roomName) {
        this.roomName = roomName;
    }

    public int getGroupDeviceDeviceNum() {
        return groupDeviceDeviceNum;
    }

    public void setGroupDeviceDeviceNum(int groupDeviceDeviceNum) {
        this.groupDeviceDeviceNum = groupDeviceDeviceNum;
    }

    public List<QuecGroupDeviceBean> getDeviceList() {
        return deviceList;
    }

    public void setDeviceList(List<QuecGroupDeviceBean> deviceList) {
        this.deviceList = deviceList;
    }

    public int getOnlineStatus() {
        return onlineStatus;
    }

    public void setOnlineStatus(int onlineStatus) {
        this.onlineStatus = onlineStatus;
    }
}
