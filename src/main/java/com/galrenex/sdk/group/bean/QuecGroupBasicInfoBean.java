/*
 * Carries a group's basic fields: the fid, frid and gdid identifiers, the group device name and
 * the common-used flag, each read and written through plain accessors with no validation.
 */
package com.galrenex.sdk.group.bean;

import com.galrenex.basic.common.entity.QuecBaseModel;

public class QuecGroupBasicInfoBean implements QuecBaseModel {

    private String fid;
    private String groupDeviceName;

    private String frid;

    private String gdid;

    /**
     * This is a boxed Boolean, unlike the primitive flag in the other group beans, so it stays
     * null until set, and unboxing the result of isCommonUsed() into a boolean then throws
     * NullPointerException.
     */
    private Boolean isCommonUsed;

    public String getGroupDeviceName() {
        return groupDeviceName;
    }

    public void setGroupDeviceName(String groupDeviceName) {
        this.groupDeviceName = groupDeviceName;
    }

    public String getGdid() {
        return gdid;
    }

    public void setGdid(String gdid) {
        this.gdid = gdid;
    }

    public Boolean isCommonUsed() {
        return isCommonUsed;
    }

    public void setCommonUsed(Boolean commonUsed) {
        isCommonUsed = commonUsed;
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
}
