/*
 * Has no setters, so its fields are filled only by reflection; a fresh instance reads msgId 0 and
 * status null.
 */
package com.galrenex.sdk.iot.channel.kit.model;

import com.galrenex.basic.common.entity.QuecBaseModel;

/**
 * 云端对下发指令的应答：msgId 与状态（"succ" 为成功）
 */
public class QuecWebSocketAckMessageBean implements QuecBaseModel {
    private long msgId;
    private String status;

    public long getMsgId() {
        return msgId;
    }

    public String getStatus() {
        return status;
    }
}
