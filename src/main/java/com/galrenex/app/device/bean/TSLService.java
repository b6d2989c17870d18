/*
 * Read-only bean for one TSL service definition, with no setters, so only parsing fills it. It
 * carries the id, code, name, type, subtype and description, and no input or output lists.
 */
package com.galrenex.app.device.bean;

import com.galrenex.basic.common.entity.QuecBaseModel;

/**
 * A TSL service.
 */
public class TSLService implements QuecBaseModel {
    private int id;
    private String code;
    private String name;
    private String type;
    private String subType;
    private String desc;

    public int getId() { return id; }

    public String getCode() { return code; }

    public String getName() { return name; }

    public String getType() { return type; }

    public String getSubType() { return subType; }

    public String getDesc() { return desc; }
}
