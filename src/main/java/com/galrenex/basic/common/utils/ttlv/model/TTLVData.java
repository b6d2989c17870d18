/*
 * Fields are public and also have getters and setters, so both routes change the same state;
 * nothing checks that data matches type, so the caller must pair them, for example a List of
 * TTLVData with type 4.
 */
package com.galrenex.basic.common.utils.ttlv.model;

/**
 * One TTLV item: id (13 bits), type (3 bits: 0/1 boolean, 2 number, 3/5 bytes, 4 struct, a list of
 * TTLVData) and value. ttlv false sends the id alone.
 */
public class TTLVData<T> {
    public int id;
    public int type;
    public T data;
    /**
     * True after the three-argument constructor; the four-argument constructor or a direct write
     * to the field turns it off.
     */
    public boolean ttlv = true;

    public TTLVData(int id, int type, T data) {
        this.id = id;
        this.type = type;
        this.data = data;
    }

    public TTLVData(int id, int type, T data, boolean ttlv) {
        this(id, type, data);
        this.ttlv = ttlv;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }
}
