/*
 * Shared error message texts and a numeric code for the timeout case.
 */
package com.galrenex.app.blesdk.constant;

public class ErrorConfig {
    public static final String PARAMS_ERROR = "Illegal parameter type";
    public static final String TIME_OUT = "Timeout";
    public static final String PARAMS_DATA_ERROR = "Illegal data parameter type";
    public static final int TIME_OUT_CODE = 100;

}
