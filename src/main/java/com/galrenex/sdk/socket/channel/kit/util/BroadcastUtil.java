/*
 * Looks up the broadcast address of the local non-loopback interface that holds a given IP. It
 * returns an empty string if no interface matches or the interfaces cannot be listed.
 */
package com.galrenex.sdk.socket.channel.kit.util;

import com.galrenex.basic.queclog.QLog;

import java.net.InterfaceAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;

public class BroadcastUtil {
    private final static String TAG = "BroadcastUtil";

    public static String getBroadcastIp(String ip){
        String broadcastIP = "";
        // Sets a JVM-wide system property before any interfaces are listed.
        System.setProperty("java.net.preferIPv4Stack", "true");
        try {
            for (Enumeration<NetworkInterface> niEnum = NetworkInterface.getNetworkInterfaces(); niEnum.hasMoreElements(); ) {
                NetworkInterface ni = niEnum.nextElement();
                if (!ni.isLoopback()) {
                    for (InterfaceAddress interfaceAddress : ni.getInterfaceAddresses()) {
                        if (interfaceAddress.getBroadcast() != null &&
                                ip.equalsIgnoreCase(interfaceAddress.getAddress().toString().substring(1))) {
                            broadcastIP = interfaceAddress.getBroadcast().toString().substring(1);
                            // Exits only the address loop, so later interfaces are still scanned.
                            break;
                        }
                    }
                }
            }
        } catch (SocketException e) {
            QLog.e(TAG, e);
        }
        return broadcastIP;
    }
}
