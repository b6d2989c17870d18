/*
 * Pairs a parsed number with the offset to resume from; the class is abstract so that each use
 * site declares a subclass fixing T.
 */
package com.galrenex.basic.common.utils.ttlv.model;

import java.lang.reflect.ParameterizedType;

/**
 * A number read from a payload and the offset just after it. Created as an anonymous subclass
 * (new ParseNumData<Long>() {}) so that getFType can read the value's class from the type argument.
 */
public abstract class ParseNumData<T> {
    private int offset;
    private T data;

    /**
     * Reads T from the direct superclass; a raw subclass fails the cast to ParameterizedType, and
     * one that leaves T as a type variable fails the cast to Class, both with ClassCastException.
     */
    public Class<?> getFType() {
        return (Class<?>) ((ParameterizedType) getClass().getGenericSuperclass()).getActualTypeArguments()[0];
    }

    public int getOffset() {
        return offset;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }
}
