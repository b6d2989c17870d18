/*
 * Plain holder of five string fields, each with a getter and a setter and no checks, so any field
 * left unset stays null and whatever was set is returned unchanged.
 */
package com.galrenex.app.smart_home_sdk.devicebean;

/**
 * Body of binding a Wi-Fi device with its binding code into a family.
 */
public class BindWifi {
    private String pk;
    private String dk;
    private String authCode;
    private String deviceName;
    private String fid;

    public String getPk() { return pk; }

    public void setPk(String pk) { this.pk = pk; }

    public String getDk() { return dk; }

    public void setDk(String dk) { this.dk = dk; }

    public String getAuthCode() { return authCode; }

    public void setAuthCode(String authCode) { this.authCode = authCode; }

    public String getDeviceName() { return deviceName; }

    public void setDeviceName(String deviceName) { this.deviceName = deviceName; }

    public String getFid() { return fid; }

    public void setFid(String fid) { this.fid = fid; }
}
