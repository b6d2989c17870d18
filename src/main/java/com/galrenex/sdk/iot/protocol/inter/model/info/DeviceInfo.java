/*
 * Holds an ip and port in package-private fields with no accessors.
 */
package com.galrenex.sdk.iot.protocol.inter.model.info;

public class DeviceInfo {
    String ip;
    int port;
}
