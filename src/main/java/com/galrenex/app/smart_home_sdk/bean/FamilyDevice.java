/*
 * Serializable holder for a family id, device name, product key list, page number and page size, a
 * second item code and four boolean flags. Getters and setters store and return values unchanged,
 * with no validation.
 */
package com.galrenex.app.smart_home_sdk.bean;

import com.galrenex.basic.common.entity.QuecBaseModel;

import java.io.Serializable;

public class FamilyDevice implements Serializable, QuecBaseModel {
    /**
     * Held as a single String rather than a collection.
     */
    private String pkList;
    private String fid;
    private String deviceName;
    /**
     * Boolean flags default to false and int paging fields to 0 until a setter is called.
     */
    private boolean isAddOwnerDevice;
    /**
     * No range check: zero or negative page numbers are stored as given.
     */
    private int page;
    private int pageSize;
    private boolean isGroupDeviceShow;
    private boolean isAssociation;
    private String secondItemCode;

    public String getPkList() {
        return pkList;
    }

    public void setPkList(String pkList) {
        this.pkList = pkList;
    }

    public String getFid() {
        return fid;
    }

    public void setFid(String familyId) {
        this.fid = familyId;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public boolean isAddOwnerDevice() {
        return isAddOwnerDevice;
    }

    /**
     * Setter names drop the is prefix of the field, e.g. setAddOwnerDevice writes
     * isAddOwnerDevice.
     */
    public void setAddOwnerDevice(boolean addOwnerDevice) {
        isAddOwnerDevice = addOwnerDevice;
    }

    public int getPage() {
        return page;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public int getPageSize() {
        return pageSize;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    public boolean isGroupDeviceShow()
    {
        return isGroupDeviceShow;
    }

    public void setGroupDeviceShow(boolean groupDeviceShow)
    {
        isGroupDeviceShow = groupDeviceShow;
    }

    public boolean isAssociation() {
        return isAssociation;
    }

    public void setAssociation(boolean association) {
        isAssociation = association;
    }

    public String getSecondItemCode()
    {
        return secondItemCode;
    }

    public void setSecondItemCode(String secondItemCode)
    {
        this.secondItemCode = secondItemCode;
    }

    @Override
    public String toString() {
        // pkList is not included, so two objects differing only in product keys print the same
        // text.
        return "FamilyDevice{" +
                "fid='" + fid + '\'' +
                ", deviceName='" + deviceName + '\'' +
                ", isAddOwnerDevice=" + isAddOwnerDevice +
                ", page=" + page +
                ", pageSize=" + pageSize +
                ", isGroupDeviceShow=" + isGroupDeviceShow +
                ", isAssociation=" + isAssociation +
                ", secondItemCode='" + secondItemCode + '\'' +
                '}';
    }
}
