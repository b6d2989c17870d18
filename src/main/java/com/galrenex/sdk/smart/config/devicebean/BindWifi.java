/*
 * Collects the fields of a family-mode Wi-Fi bind request: bind code, device name, dk, fid and pk.
 * It has setters only, with no checks, so any field left unset stays null.
 */
package com.galrenex.sdk.smart.config.devicebean;

import com.galrenex.basic.common.entity.QuecBaseModel;

import java.io.Serializable;

/**
 * Body for the family-mode Wi-Fi bind without capabilities.
 */
public class BindWifi implements Serializable, QuecBaseModel {
    private String authCode;
    private String deviceName;
    private String dk;
    private String fid;
    private String pk;

    public void setAuthCode(String authCode) {
        this.authCode = authCode;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public void setDk(String dk) {
        this.dk = dk;
    }

    public void setFid(String fid) {
        this.fid = fid;
    }

    public void setPk(String pk) {
        this.pk = pk;
    }
}
