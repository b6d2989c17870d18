/*
 * Public mutable fields with no accessors. The node id is held twice, as a long and as a string,
 * and extraData stays null until it is filled.
 */
package com.galrenex.basic.common.entity;

import java.io.Serializable;

/**
 * Matter data of a device as the device list returns it; extra is a JSON string that
 * QuecDeviceModel.setMatterMeta parses into extraData.
 */
public class QuecMatterMeta implements Serializable {
    public long nodeId;
    public String nodeIdStr;
    public String extra;
    public QuecMatterExtra extraData;
}
