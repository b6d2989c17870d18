/*
 * Holds one process-wide IotPlatform, resolved by findPlatform once when the class initializes and
 * returned unchanged by every get() call.
 */
package com.galrenex.sdk.iot.protocol.platform;

public class IotPlatform {
    private static final IotPlatform PLATFORM = findPlatform();

    public static IotPlatform get() {
        return PLATFORM;
    }

    private static IotPlatform findPlatform() {
        return null;
    }

    public void log(int level, String msg, Throwable t) {
    }
}
