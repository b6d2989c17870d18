/*
 * Counterpart of AndroidWiFiChannel for mobile data: availability counts only mobile-type
 * networks, and the callback request asks for cellular transport with internet. The constructor,
 * status seeding, static callback and receiver are all inherited, so events still reach whichever
 * channel instance was constructed last.
 */
package com.galrenex.sdk.iot.protocol.platform.wlan;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.NetworkRequest;

import com.galrenex.sdk.iot.protocol.platform.utils.NetUtils;
import com.galrenex.sdk.iot.protocol.platform.wifi.AndroidWiFiChannel;

public class AndroidWlanChannel extends AndroidWiFiChannel {
    private static final String TAG = "AndroidWlanChannel";

    /**
     * The base constructor already calls this class's isAvailable after storing context, so the
     * initial status reflects mobile networks.
     */
    public AndroidWlanChannel(Context context) {
        super(context);
    }

    protected String getTag() {
        return TAG;
    }

    @Override
    public boolean isAvailable() {
        ConnectivityManager cmgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        Network[] networks = cmgr.getAllNetworks();
        boolean avaiable = false;
        for (Network network : networks) {
            NetworkInfo netInfo = cmgr.getNetworkInfo(network);
            if (netInfo == null) {
                continue;
            }
            if (netInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                // Wi-Fi results are discarded; only a connected mobile network makes the result
                // true.
                NetUtils.isNetConnected(context, network);
            }
            if (netInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                avaiable |= NetUtils.isNetConnected(context, network);
            }
        }
        return avaiable;
    }

    /**
     * Used only if this instance is the first to call observeChannelStatus, since registration is
     * static and happens once.
     */
    protected NetworkRequest getNetWorkRequest() {
        NetworkRequest request = new NetworkRequest.Builder()
                .addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR)
                .addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                .build();
        return request;
    }

    @Override
    public String getDes() {
        return "AndWlan";
    }
}
