/*
 * Gathers the values used to bind a device into one serializable bean: pk, dk, fid, frid, a device
 * name, binding codes, binding secrets, pwd, random, signature and a capability bitmask. Each
 * setter stores its argument as is, and nothing here encodes, encrypts, checks or derives one
 * field from another, so callers must fill in every field the receiving side needs before the
 * object is sent.
 */
package com.galrenex.app.device.bean;

import com.galrenex.basic.common.entity.QuecBaseModel;

import java.io.Serializable;

public class BindingPureBtDeviceParam implements Serializable, QuecBaseModel {
    private String bindingCode;
    /**
     * Defaults to 0 when never set and is held as a plain int, so any bit layout is up to the code
     * that builds and reads it.
     */
    private int capabilitiesBitmask;
    private String deviceName;
    private String dk;
    private String encryptedBindingCode;
    private String encryptedNewBindingSecret;
    private String encryptedOldBindingSecret;
    private String fid;
    private String frid;
    /**
     * The accessors are named isCommonDevice and setCommonDevice, so JavaBeans-style introspection
     * sees a property called commonDevice, while anything reading fields directly sees
     * isCommonDevice; it defaults to false.
     */
    private boolean isCommonDevice;
    /**
     * Old and new values sit side by side (oldBindingCode next to bindingCode,
     * encryptedOldBindingSecret next to encryptedNewBindingSecret) as independent fields; setting
     * one never updates its counterpart.
     */
    private String oldBindingCode;
    private String pk;
    private String pwd;
    private String random;
    private String signature;

    public String getPk() {
        return this.pk;
    }

    public void setPk(String pk) {
        this.pk = pk;
    }

    public String getDk() {
        return this.dk;
    }

    public void setDk(String dk) {
        this.dk = dk;
    }

    public String getDeviceName() {
        return this.deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public String getFid() {
        return this.fid;
    }

    public void setFid(String fid) {
        this.fid = fid;
    }

    public String getFrid() {
        return this.frid;
    }

    public void setFrid(String frid) {
        this.frid = frid;
    }

    public boolean isCommonDevice() {
        return this.isCommonDevice;
    }

    public void setCommonDevice(boolean isCommonDevice) {
        this.isCommonDevice = isCommonDevice;
    }

    public int getCapabilitiesBitmask() {
        return this.capabilitiesBitmask;
    }

    public void setCapabilitiesBitmask(int capabilitiesBitmask) {
        this.capabilitiesBitmask = capabilitiesBitmask;
    }

    public String getBindingCode() {
        return this.bindingCode;
    }

    public void setBindingCode(String bindingCode) {
        this.bindingCode = bindingCode;
    }

    public String getOldBindingCode() {
        return this.oldBindingCode;
    }

    public void setOldBindingCode(String oldBindingCode) {
        this.oldBindingCode = oldBindingCode;
    }

    public String getPwd() {
        return this.pwd;
    }

    public void setPwd(String pwd) {
        this.pwd = pwd;
    }

    public String getRandom() {
        return this.random;
    }

    public void setRandom(String random) {
        this.random = random;
    }

    public String getSignature() {
        return this.signature;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public String getEncryptedNewBindingSecret() {
        return this.encryptedNewBindingSecret;
    }

    public void setEncryptedNewBindingSecret(String encryptedNewBindingSecret) {
        this.encryptedNewBindingSecret = encryptedNewBindingSecret;
    }

    public String getEncryptedOldBindingSecret() {
        return this.encryptedOldBindingSecret;
    }

    public void setEncryptedOldBindingSecret(String encryptedOldBindingSecret) {
        this.encryptedOldBindingSecret = encryptedOldBindingSecret;
    }

    public String getEncryptedBindingCode() {
        return this.encryptedBindingCode;
    }

    public void setEncryptedBindingCode(String encryptedBindingCode) {
        this.encryptedBindingCode = encryptedBindingCode;
    }
}
