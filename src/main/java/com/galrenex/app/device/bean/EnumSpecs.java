/*
 * Read-only holder of one enum value as text, filled only by parsing.
 */
package com.galrenex.app.device.bean;

import com.galrenex.basic.common.entity.QuecBaseModel;

/**
 * One allowed value of an ENUM property.
 */
public class EnumSpecs implements QuecBaseModel {
    private String value;

    public String getValue() { return value; }
}
