/*
 * Holds a saved Wi-Fi name and password as plain strings; the setters accept null or empty values,
 * and the password is kept exactly as given.
 */
package com.galrenex.sdk.smart.config.api.bean;

import com.galrenex.basic.common.entity.QuecBaseModel;

import java.io.Serializable;

/**
 * 保存过的 Wi-Fi 名称与密码
 */
public class SsidBean implements Serializable, QuecBaseModel {
    private String ssid;
    private String pwd;

    public String getSsid() {
        return ssid;
    }

    public void setSsid(String ssid) {
        this.ssid = ssid;
    }

    public String getPwd() {
        return pwd;
    }

    public void setPwd(String pwd) {
        this.pwd = pwd;
    }
}
