/*
 * Request body pairing a family id with the devices to add to or drop from an upgrade plan. Each
 * device is an AddDeviceParam that holds its product and device key.
 */
package com.galrenex.app.device.bean;

import com.galrenex.app.device.param.AddDeviceParam;

import java.util.List;

/**
 * Devices added to or removed from an upgrade plan.
 */
public class DeviceUpgrade {
    private String fid;
    private List<AddDeviceParam> deviceList;

    public String getFid() { return fid; }

    public void setFid(String fid) { this.fid = fid; }

    public List<AddDeviceParam> getDeviceList() { return deviceList; }

    public void setDeviceList(List<AddDeviceParam> deviceList) { this.deviceList = deviceList; }
}
