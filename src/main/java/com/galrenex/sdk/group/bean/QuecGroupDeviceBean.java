/*
 * Describes one member device of a group: its device and product keys, name, logo image, room,
 * online and low-power state, last offline time, and a code with a message. The same type serves
 * as a group's deviceList entries and as the success and fail entries of
 * QuecGroupCreateResultBean, so one instance can hold both device details and an outcome. It
 * implements Serializable so that a QuecGroupBean holding these entries can be serialized, and
 * every field is a String or a primitive.
 */
package com.galrenex.sdk.group.bean;

import com.galrenex.basic.common.entity.QuecBaseModel;

import java.io.Serializable;

public class QuecGroupDeviceBean implements QuecBaseModel, Serializable {
    private String deviceKey;
    private String productKey;
    private String deviceName;
    private String logoImage;
    /**
     * A plain int with no range check. It defaults to 0 until setOnlineStatus is called.
     */
    private int onlineStatus;
    /**
     * The four low-power fields are independent and nothing here links them: lowPowerProduct and
     * lowPowerStatus default to false, lowPowerAlive to 0, and lowPowerCache to null until set.
     */
    private boolean lowPowerProduct;
    private String lowPowerCache;
    private boolean lowPowerStatus;
    private long lowPowerAlive;
    /**
     * A long that defaults to 0 until set, so an unset value reads the same as an explicit 0.
     */
    private long lastOfflineTimeTs;
    /**
     * msg defaults to null and code to 0 when nothing sets them. Callers reading an outcome from
     * the create result's lists should allow for both defaults.
     */
    private String msg;
    private int code;
    private String frid;
    private String roomName;

    public String getDeviceKey() {
        return deviceKey;
    }

    public void setDeviceKey(String deviceKey) {
        this.deviceKey = deviceKey;
    }

    public String getProductKey() {
        return productKey;
    }

    public void setProductKey(String productKey) {
        this.productKey = productKey;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public String getLogoImage() {
        return logoImage;
    }

    public void setLogoImage(String logoImage) {
        this.logoImage = logoImage;
    }

    public int getOnlineStatus() {
        return onlineStatus;
    }

    public void setOnlineStatus(int onlineStatus) {
        this.onlineStatus = onlineStatus;
    }

    public boolean isLowPowerProduct() {
        return lowPowerProduct;
    }

    public void setLowPowerProduct(boolean lowPowerProduct) {
        this.lowPowerProduct = lowPowerProduct;
    }

    public String getLowPowerCache() {
        return lowPowerCache;
    }

    public void setLowPowerCache(String lowPowerCache) {
        this.lowPowerCache = lowPowerCache;
    }

    public boolean isLowPowerStatus() {
        return lowPowerStatus;
    }

    public void setLowPowerStatus(boolean lowPowerStatus) {
        this.lowPowerStatus = lowPowerStatus;
    }

    public long getLowPowerAlive() {
        return lowPowerAlive;
    }

    public void setLowPowerAlive(long lowPowerAlive) {
        this.lowPowerAlive = lowPowerAlive;
    }

    public long getLastOfflineTimeTs() {
        return lastOfflineTimeTs;
    }

    public void setLastOfflineTimeTs(long lastOfflineTimeTs) {
        this.lastOfflineTimeTs = lastOfflineTimeTs;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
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
}
