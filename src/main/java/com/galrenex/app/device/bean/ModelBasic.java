/*
 * Generic holder of one TSL property. T is chosen by the caller to match dataType, so this one
 * class serves every spec shape. id and specs are public fields and also have accessors, so code
 * may reach them either way.
 */
package com.galrenex.app.device.bean;

import com.galrenex.basic.common.entity.QuecBaseModel;

import java.util.List;

/**
 * One TSL property (or an event turned into one): its common fields and its specs, whose type
 * follows dataType (NumSpecs, TextSpecs, BooleanSpecs, ArraySpecs, or ModelBasic members of a
 * STRUCT).
 */
public class ModelBasic<T> implements QuecBaseModel {
    /**
     * This field is public alongside setId, so a write can bypass the setter.
     */
    public int id;
    private String name;
    private String code;
    private String dataType;
    private int sort;
    private String subType;
    private String type;
    private String desc;
    /**
     * setSpecs stores the caller's list itself rather than a copy, so later changes to that list
     * show up here.
     */
    public List<T> specs;

    public int getId() { return id; }

    public void setId(int id) { this.id = id; }

    public String getName() { return name; }

    public void setName(String name) { this.name = name; }

    public String getCode() { return code; }

    public void setCode(String code) { this.code = code; }

    public String getDataType() { return dataType; }

    public void setDataType(String dataType) { this.dataType = dataType; }

    public int getSort() { return sort; }

    public void setSort(int sort) { this.sort = sort; }

    public String getSubType() { return subType; }

    public void setSubType(String subType) { this.subType = subType; }

    public String getType() { return type; }

    public void setType(String type) { this.type = type; }

    public String getDesc() { return desc; }

    public void setDesc(String desc) { this.desc = desc; }

    public List<T> getSpecs() { return specs; }

    public void setSpecs(List<T> specs) { this.specs = specs; }
}
