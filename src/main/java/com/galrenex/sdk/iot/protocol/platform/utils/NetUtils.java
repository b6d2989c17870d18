/*
 * Static connectivity checks for one Android Network, each looking up ConnectivityManager from the
 * given Context; only isNetConnected inspects capabilities, and the others return false.
 */
package com.galrenex.sdk.iot.protocol.platform.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;

public class NetUtils {
    public static boolean isNetConnected(Context context, Network iface) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkCapabilities caps = manager.getNetworkCapabilities(iface);
        // A network with no reported capabilities counts as not connected.
        if (caps == null) {
            return false;
        }
        // Either capability is enough, so a network that has INTERNET but has not yet passed
        // validation still returns true.
        return caps.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) | caps.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
    }

    public static boolean isInternetConnected(Context context, Network iface) {
        return false;
    }

    public static boolean isHostAvailable(Context context, Network iface) {
        return false;
    }

    public static boolean isHardWareOpen(Context context, Network iface) {
        return false;
    }
}
