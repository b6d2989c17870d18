/*
 * Carries the payload and options of one batch call together with its list of BatchControlDevice
 * targets; every value is stored and returned unchanged, with no checks.
 */
package com.galrenex.app.device.bean;

import com.galrenex.basic.common.entity.QuecBaseModel;

import java.io.Serializable;
import java.util.List;

public class BatchParam implements Serializable, QuecBaseModel {
    /**
     * Options left unset keep these defaults: cacheTime 86400, isCache, isCover and dataFormat 2,
     * and type 0.
     */
    private int cacheTime = 86400;
    private String data;
    /**
     * Starts null, not empty; getDeviceList hands back the same list reference it was given, so
     * changes made through that reference show up here.
     */
    private List<BatchControlDevice> deviceList = null;
    private int isCache = 2;
    private int isCover = 2;
    private int type;
    private int dataFormat = 2;

    public int getCacheTime() {
        return this.cacheTime;
    }

    public void setCacheTime(int cacheTime) {
        this.cacheTime = cacheTime;
    }

    public int getIsCache() {
        return this.isCache;
    }

    public void setIsCache(int isCache) {
        this.isCache = isCache;
    }

    public int getIsCover() {
        return this.isCover;
    }

    public void setIsCover(int isCover) {
        this.isCover = isCover;
    }

    public int getDataFormat() {
        return this.dataFormat;
    }

    public void setDataFormat(int dataFormat) {
        this.dataFormat = dataFormat;
    }

    public String getData() {
        return this.data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public List<BatchControlDevice> getDeviceList() {
        return this.deviceList;
    }

    public void setDeviceList(List<BatchControlDevice> deviceList) {
        this.deviceList = deviceList;
    }

    public int getType() {
        return this.type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
