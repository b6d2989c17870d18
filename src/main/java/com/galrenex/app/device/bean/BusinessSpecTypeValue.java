/*
 * Holds one struct member's value typed as Object, so whatever type parsing produced is kept
 * without conversion.
 */
package com.galrenex.app.device.bean;

/**
 * The value of one member of a STRUCT property, as parsed from the struct's JSON.
 */
public class BusinessSpecTypeValue {
    private Object resourceValce;

    public Object getResourceValce() { return resourceValce; }

    public void setResourceValce(Object resourceValce) { this.resourceValce = resourceValce; }
}
