/*
 * Adds the member definitions of one struct element to the array specs, with their type chosen by
 * the caller through T.
 */
package com.galrenex.app.device.bean;

import java.util.List;

/**
 * Specs of an ARRAY whose elements are STRUCTs: the member definitions of one element.
 */
public class ArrayStructSpecs<T> extends ArraySpecs {
    private List<T> specs;

    public List<T> getSpecs() { return specs; }

    public void setSpecs(List<T> specs) { this.specs = specs; }
}
