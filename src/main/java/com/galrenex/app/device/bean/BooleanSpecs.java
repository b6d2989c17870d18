/*
 * Read-only bean for one allowed value of a boolean or enum property. It has no setters, so its
 * fields are filled only by parsing.
 */
package com.galrenex.app.device.bean;

import com.galrenex.basic.common.entity.QuecBaseModel;

/**
 * One allowed value of a BOOL or ENUM property: {dataType, name, value}.
 */
public class BooleanSpecs implements QuecBaseModel {
    private String dataType;
    private String name;
    private String value;

    public String getDataType() { return dataType; }

    public String getName() { return name; }

    public String getValue() { return value; }
}
