/*
 * Holds five int options for an extra-data call, all starting at 0.
 */
package com.galrenex.app.device.bean;

import com.galrenex.basic.common.entity.QuecBaseModel;

import java.io.Serializable;

public class DpsHttpExtraDataBean implements Serializable, QuecBaseModel {
    /**
     * These fields have package access, so classes in the same package can change them without the
     * setters; the flag here is cover where BatchParam uses isCover, and nothing defaults to
     * BatchParam's 86400 or 2.
     */
    int cacheTime;
    int cover;
    int dataFormat;
    int isCache;
    int type;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getIsCache() {
        return isCache;
    }

    public void setIsCache(int isCache) {
        this.isCache = isCache;
    }

    public int getDataFormat() {
        return dataFormat;
    }

    public void setDataFormat(int dataFormat) {
        this.dataFormat = dataFormat;
    }

    public int getCacheTime() {
        return cacheTime;
    }

    public void setCacheTime(int cacheTime) {
        this.cacheTime = cacheTime;
    }

    public int getCover() {
        return cover;
    }

    public void setCover(int cover) {
        this.cover = cover;
    }
}
