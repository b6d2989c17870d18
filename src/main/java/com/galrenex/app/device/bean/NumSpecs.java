/*
 * Holds the numeric bounds, step and unit of a number property as strings, exactly as the TSL
 * gives them. Callers must parse them before comparing, and a bound that is not given stays null.
 */
package com.galrenex.app.device.bean;

import com.galrenex.basic.common.entity.QuecBaseModel;

/**
 * Specs of an INT, FLOAT or DOUBLE property, as the TSL gives them (strings).
 */
public class NumSpecs implements QuecBaseModel {
    private String max;
    private String min;
    private String step;
    private String unit;

    public String getMax() { return max; }

    public void setMax(String max) { this.max = max; }

    public String getMin() { return min; }

    public void setMin(String min) { this.min = min; }

    public String getStep() { return step; }

    public void setStep(String step) { this.step = step; }

    public String getUnit() { return unit; }

    public void setUnit(String unit) { this.unit = unit; }
}
