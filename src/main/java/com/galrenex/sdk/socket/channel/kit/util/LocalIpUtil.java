/*
 * Reads the Wi-Fi IPv4 address from WifiManager as an int and formats it lowest byte first, so
 * 0x0100A8C0 becomes 192.168.0.1.
 */
package com.galrenex.sdk.socket.channel.kit.util;

import android.content.Context;
import android.net.wifi.WifiManager;

/**
 * 本机在 Wi-Fi 局域网中的 IPv4 地址
 */
public class LocalIpUtil {

    public static String getLocalIPAddress(Context context) {
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        int ip = wifiManager.getConnectionInfo().getIpAddress();
        return (ip & 0xFF) + "." + ((ip >> 8) & 0xFF) + "." + ((ip >> 16) & 0xFF) + "." + ((ip >> 24) & 0xFF);
    }
}
