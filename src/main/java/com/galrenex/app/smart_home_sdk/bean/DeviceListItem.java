/*
 * Serializable record of one device in a multi-device operation result, holding device and product
 * keys, an id and a result note.
 */
package com.galrenex.app.smart_home_sdk.bean;

import com.galrenex.basic.common.entity.QuecBaseModel;

import java.io.Serializable;

public class DeviceListItem implements Serializable, QuecBaseModel {
    private String dk;            // 设备的DK
    private String pk;            // 设备的PK
    /**
     * Its setter names the parameter familyId; no check or conversion is applied to it.
     */
    private String fid;
    private String msg;           // 操作结果备注

    public String getDk() {
        return dk;
    }

    public void setDk(String deviceKey) {
        this.dk = deviceKey;
    }

    public String getPk() {
        return pk;
    }

    public void setPk(String productKey) {
        this.pk = productKey;
    }

    public String getFid() {
        return fid;
    }

    public void setFid(String familyId) {
        this.fid = familyId;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    /**
     * Each string field is wrapped in single quotes, and unset ones print as the text null inside
     * them, e.g. dk='null'.
     */
    @Override
    public String toString() {
        return "DeviceListItem{" +
                "dk='" + dk + '\'' +
                ", pk='" + pk + '\'' +
                ", fid='" + fid + '\'' +
                ", msg='" + msg + '\'' +
                '}';
    }
}
