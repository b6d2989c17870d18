/*
 * Returned when a struct item is read: data holds its nested TTLVData items, and offset is where
 * the caller continues with the item after the struct.
 */
package com.galrenex.basic.common.utils.ttlv.model;

import java.util.List;

/**
 * The items of a struct read from a payload and the offset just after them.
 */
public class ParseStructData {
    private int offset;
    private List<TTLVData> data;

    public int getOffset() {
        return offset;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    public List<TTLVData> getData() {
        return data;
    }

    public void setData(List<TTLVData> data) {
        this.data = data;
    }
}
