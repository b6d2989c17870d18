/*
 * Pairs a TSL property definition with the device's current value. T is the specs element type,
 * which the caller picks to match dataType, and sort carries the definition's ordering field
 * through.
 */
package com.galrenex.app.device.bean;

import com.galrenex.basic.common.entity.QuecBaseModel;

import java.util.List;

/**
 * A TSL property merged with the device's current value (attributeValue).
 */
public class QuecProductTSLPropertyModel<T> implements QuecBaseModel {
    private int id;
    private String code;
    private String name;
    private String subType;
    private String dataType;
    private int sort;
    private List<T> specs;
    /**
     * Typed Object rather than String, unlike in ModelBridgeBasic, so a value can stay in its
     * parsed type, such as a number, a boolean or a list. Readers must cast it according to
     * dataType.
     */
    private Object attributeValue;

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

    public int getSort() { return sort; }

    public void setSort(int sort) { this.sort = sort; }

    public List<T> getSpecs() { return specs; }

    public void setSpecs(List<T> specs) { this.specs = specs; }

    public Object getAttributeValue() { return attributeValue; }

    public void setAttributeValue(Object attributeValue) { this.attributeValue = attributeValue; }
}
