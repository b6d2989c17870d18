/*
 * Carries the product key, device key and bind code that a device sends back over Bluetooth once
 * its network is set up. isEffective starts false, so a bean whose flag was never set with
 * setEffective(true) counts as empty, whatever the other fields hold.
 */
package com.galrenex.sdk.smart.config.api.bean;

import com.galrenex.basic.common.entity.QuecBaseModel;

import java.io.Serializable;

/**
 * 设备配网后经蓝牙回传的 pk、dk 与绑定码；isEffective 为 false 时忽略回传内容
 */
public class WifiDataBean implements Serializable, QuecBaseModel {
    private String pk;
    private String dk;
    private String authCode;
    private boolean isEffective;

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

    public boolean isEffective() {
        return isEffective;
    }

    public void setEffective(boolean effective) {
        isEffective = effective;
    }
}
