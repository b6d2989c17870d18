/*
 * Holds one thing-model value as an int id, a type string and a value of any type, written only
 * through setters with no checks.
 */
package com.galrenex.sdk.mqtt.channel.api.model;

/**
 * 一个物模型值：{id, type, value}
 */
public class KValue {
    private int id;
    private String type;
    private Object value;

    public void setId(int id) {
        this.id = id;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setValue(Object value) {
        this.value = value;
    }
}
