/*
 * Read-only bean for one stored property value, kept as text with its data type beside it so
 * readers can convert it. Its fields are filled only by parsing.
 */
package com.galrenex.app.device.bean;

import com.galrenex.basic.common.entity.QuecBaseModel;

/**
 * A property value the cloud holds for a device: {resourceCode, resourceValce, dataType}.
 */
public class BusinessValue implements QuecBaseModel {
    private String resourceCode;
    private String resourceValce;
    private String dataType;

    public String getResourceCode() { return resourceCode; }

    public String getResourceValce() { return resourceValce; }

    public String getDataType() { return dataType; }
}
