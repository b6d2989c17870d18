/*
 * No checks tie the two fields together; a reader applies count itself, so value 1234 with count 2
 * means 12.34, and count 0 means 1234.
 */
package com.galrenex.basic.common.utils.ttlv.model;

/**
 * A decimal split into its digits as a whole number and the count of decimal places.
 */
public class DoubleNeedValue {
    private long value;
    private int count;

    public long getValue() {
        return value;
    }

    public void setValue(long value) {
        this.value = value;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }
}
