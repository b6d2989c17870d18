/*
 * Small helpers for creating threads and closing resources quietly.
 */
package com.galrenex.sdk.iot.protocol.core.utils;

import java.io.Closeable;
import java.util.concurrent.ThreadFactory;

public class IotUtil {

    /**
     * Every thread from this factory gets the same name and daemon flag.
     */
    public static ThreadFactory threadFactory(String name, boolean daemon) {
        return runnable -> {
            Thread result = new Thread(runnable, name);
            result.setDaemon(daemon);
            return result;
        };
    }

    /**
     * Closes {@code closeable}, ignoring any checked exceptions. Does nothing if {@code closeable} is null.
     */
    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (RuntimeException rethrown) {
                throw rethrown;
            } catch (Exception ignored) {
            }
        }
    }
}
