/*
 * Gathers the values for a Wi-Fi bind request: device name, pk, dk, binding code, family id and a
 * capabilities bitmask. SmartConfigRepository.addDevice fills one only in family mode when the
 * bitmask is positive, and JsonUtils.toMapString turns it into the POST body.
 */
package com.galrenex.sdk.smart.config.devicebean;

import com.galrenex.basic.common.entity.QuecBaseModel;

import java.io.Serializable;

public class BindWifiBitmask implements Serializable, QuecBaseModel {
    /**
     * Defaults to 0. addDevice never builds this bean with 0 or less; in that case it uses
     * BindWifi instead.
     */
    private int capabilitiesBitmask;

    public int getCapabilitiesBitmask() {
        return capabilitiesBitmask;
    }

    public void setCapabilitiesBitmask(int capabilitiesBitmask) {
        this.capabilitiesBitmask = capabilitiesBitmask;
    }

    private String authCode;
    private String deviceName;
    private String dk;
    private String fid;
    private String pk;

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public String getPk() {
        return pk;
    }

    public void setPk(String pk) {
        this.pk = pk;
    }

    public String getDk() {
        return dk;
    }

    public void setDk(String dk) {
        this.dk = dk;
    }

    public String getAuthCode() {
        return authCode;
    }

    public void setAuthCode(String authCode) {
        this.authCode = authCode;
    }

    public String getFid() {
        return fid;
    }

    public void setFid(String fid) {
        this.fid = fid;
    }
}
