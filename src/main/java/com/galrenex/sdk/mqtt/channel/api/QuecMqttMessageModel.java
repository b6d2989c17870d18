/*
 * Holds one JSON message pushed over MQTT in public fields: product and device keys, type, kv
 * text, message id, and cache time and flags.
 */
package com.galrenex.sdk.mqtt.channel.api;

import com.galrenex.basic.common.entity.QuecBaseModel;

/**
 * MQTT 下发的 JSON 消息体
 */
public class QuecMqttMessageModel implements QuecBaseModel {
    public String productKey;
    public String deviceKey;
    public String type;
    public String kv;
    public long msgId;
    public long cacheTime;
    public boolean isCache;
    public boolean isCover;
}
