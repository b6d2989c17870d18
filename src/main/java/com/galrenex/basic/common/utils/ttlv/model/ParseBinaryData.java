/*
 * Returned by a byte reader so parsing can resume at offset; for 4 bytes read starting at offset
 * 10, data holds those bytes and offset is 14.
 */
package com.galrenex.basic.common.utils.ttlv.model;

/**
 * Bytes read from a payload and the offset just after them.
 */
public class ParseBinaryData {
    private int offset;
    private byte[] data;

    public int getOffset() {
        return offset;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    public byte[] getData() {
        return data;
    }

    public void setData(byte[] data) {
        this.data = data;
    }
}
