/*
 * Turns a throwable's stack trace, causes included, into one string by printing it into an
 * in-memory writer; a null throwable gives an empty result.
 */
package com.galrenex.sdk.mqtt.channel.utils;

import java.io.PrintWriter;
import java.io.StringWriter;

public class ExceptionUtils {

    public static String getStackTrace(Throwable throwable) {
        if (throwable == null) {
            return "";
        }
        StringWriter sw = new StringWriter();
        throwable.printStackTrace(new PrintWriter(sw, true));
        return sw.toString();
    }
}
