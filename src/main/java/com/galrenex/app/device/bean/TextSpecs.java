/*
 * Keeps the length limit of a text property as a string, so callers must parse it before comparing
 * lengths.
 */
package com.galrenex.app.device.bean;

import com.galrenex.basic.common.entity.QuecBaseModel;

/**
 * Specs of a TEXT property: its maximum length.
 */
public class TextSpecs implements QuecBaseModel {
    private String length;

    public String getLength() { return length; }

    public void setLength(String length) { this.length = length; }
}
