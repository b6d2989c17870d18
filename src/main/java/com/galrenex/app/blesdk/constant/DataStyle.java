/*
 * String labels naming value types: list, byte array, long, boolean and double.
 */
package com.galrenex.app.blesdk.constant;

public class DataStyle {

    public static final String Array = "ArrayList";

    public static final String BYTE = "byte[]";

    public static final String LONG = "Long";

    public static final String BOOLEAN = "Boolean";

    public static final String DOUBLE = "Double";
}
