/*
 * Carries per-send options next to a payload: an optional cache time and message id, plus caching,
 * cover and JSON-send flags that all start false; it implements Serializable.
 */
package com.galrenex.sdk.iot.channel.kit.model;

import com.galrenex.basic.common.entity.QuecBaseModel;

import java.io.Serializable;

public class QuecIotChannelExtraData implements QuecBaseModel, Serializable {
    Long cacheTime;
    Long msgId;
    boolean isCache = false;
    boolean isCover=false;
    boolean isSendJson=false;

    /**
     * Unboxes the Long field, so setCacheTime must have been called first or this throws
     * NullPointerException.
     */
    public long getCacheTime() {
        return cacheTime;
    }

    public void setCacheTime(long l) {
        this.cacheTime = l;
    }

    public Long getMsgId() {
        return msgId;
    }

    public void setMsgId(Long msgId) {
        this.msgId = msgId;
    }

    public boolean isCache() {
        return isCache;
    }

    public void setCache(boolean cache) {
        isCache = cache;
    }

    public boolean isCover() {
        return isCover;
    }

    public void setCover(boolean cover) {
        isCover = cover;
    }

    public boolean isSendJson() {
        return isSendJson;
    }

    public void setSendJson(boolean sandJson) {
        isSendJson = sandJson;
    }
}
