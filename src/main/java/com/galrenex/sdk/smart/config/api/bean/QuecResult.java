/*
 * Holds one pairing result as an int code and a message text, written through setters that do no
 * checks.
 */
package com.galrenex.sdk.smart.config.api.bean;

import com.galrenex.basic.common.entity.QuecBaseModel;

import java.io.Serializable;

/**
 * 旧版配网结果：结果码与说明
 */
public class QuecResult implements Serializable, QuecBaseModel {
    private int code;
    private String message;

    public void setCode(int code) {
        this.code = code;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
