/*
 * Holds the specs of an array property as strings. max, min and step are public fields with no
 * accessors, so callers read and write them directly.
 */
package com.galrenex.app.device.bean;

import com.galrenex.basic.common.entity.QuecBaseModel;

/**
 * Specs of an ARRAY property: element type, size and, for numeric elements, their bounds.
 */
public class ArraySpecs implements QuecBaseModel {
    public String dataType;
    public String size;
    public String max;
    public String min;
    public String step;

    public String getDataType() { return dataType; }

    public void setDataType(String dataType) { this.dataType = dataType; }

    public String getSize() { return size; }

    public void setSize(String size) { this.size = size; }
}
