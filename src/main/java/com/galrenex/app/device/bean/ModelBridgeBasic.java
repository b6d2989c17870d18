/*
 * Intermediate shape for a TSL property while reported values are merged in. It holds the
 * definition's id, code, name, subtype, data type and specs, plus the value as text. Unlike
 * ModelBasic it has no sort, type or desc, and it is not a QuecBaseModel.
 */
package com.galrenex.app.device.bean;

import java.util.List;

/**
 * A TSL property with its reported value as text, built while merging values into the model.
 */
public class ModelBridgeBasic<T> {
    private int id;
    private String code;
    private String name;
    private String subType;
    private String dataType;
    private List<T> specs;
    /**
     * Kept as text rather than Object, so readers must convert it according to dataType.
     */
    private String attributeValue;

    public int getId() { return id; }

    public void setId(int id) { this.id = id; }

    public String getCode() { return code; }

    public void setCode(String code) { this.code = code; }

    public String getName() { return name; }

    public void setName(String name) { this.name = name; }

    public String getSubType() { return subType; }

    public void setSubType(String subType) { this.subType = subType; }

    public String getDataType() { return dataType; }

    public void setDataType(String dataType) { this.dataType = dataType; }

    public List<T> getSpecs() { return specs; }

    public void setSpecs(List<T> specs) { this.specs = specs; }

    public String getAttributeValue() { return attributeValue; }

    public void setAttributeValue(String attributeValue) { this.attributeValue = attributeValue; }
}
