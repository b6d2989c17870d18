/*
 * Reports whether any Wi-Fi network with usable connectivity exists and pushes changes into
 * AbstractChannel through statusChanged. The constructor stores the Context, records itself in a
 * static field and seeds the status from isAvailable. observeChannelStatus registers one static
 * NetworkCallback using the request from getNetWorkRequest. Each callback event, and the broadcast
 * receiver path, ignores its arguments and re-runs isAvailable on the instance held in that static
 * field. Because the field, the callback and the registration flag are static, the most recently
 * constructed instance, including a subclass, receives all events.
 */
package com.galrenex.sdk.iot.protocol.platform.wifi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.LinkProperties;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.NetworkRequest;

import com.galrenex.basic.queclog.QLog;
import com.galrenex.sdk.iot.protocol.core.channel.abscract.AbstractChannel;
import com.galrenex.sdk.iot.protocol.platform.utils.NetUtils;

public class AndroidWiFiChannel extends AbstractChannel {

    private static final String TAG = "AndroidWiFiChanel";
    protected Context context;
    private boolean observed = true;
    private static AndroidWiFiChannel androidWiFiChannel;

    public AndroidWiFiChannel(Context context) {
        // Integer.MAX_VALUE is the slot argument, in contrast to the BLE channel's default of
        // seven.
        super(Integer.MAX_VALUE);
        this.context = context;
        // Must run before setStatus and any registration, because the static callback and receiver
        // dereference this field; a later instance overwrites it.
        androidWiFiChannel = this;
        setStatus(isAvailable());
    }

    protected String getTag() {
        return TAG;
    }

    /**
     * Walks every network the system reports and returns true if at least one Wi-Fi network passes
     * NetUtils.isNetConnected; for example, mobile connected with Wi-Fi down gives false, and
     * Wi-Fi up gives true.
     */
    @Override
    public boolean isAvailable() {
        ConnectivityManager cmgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        Network[] networks = cmgr.getAllNetworks();
        boolean avaiable = false;
        for (Network network : networks) {
            if (network == null) {
                continue;
            }
            NetworkInfo netInfo = cmgr.getNetworkInfo(network);
            if (netInfo == null) {
                continue;
            }
            if (netInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                avaiable |= NetUtils.isNetConnected(context, network);
            }
            if (netInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                // The mobile result is discarded, so mobile networks never affect the return
                // value.
                NetUtils.isNetConnected(context, network);
            }
        }
        return avaiable;
    }

    @Override
    public String getDes() {
        return "AndWifi";
    }

    @Override
    protected void observeChannelStatus() {
        // The flag is static, so once it is set, later calls from any instance return without
        // registering again.
        if (isNetworkCallback) {
            return;
        }
        isNetworkCallback = true;
        ConnectivityManager cmgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        cmgr.registerNetworkCallback(getNetWorkRequest(), callback);
    }

    /**
     * Asks for Wi-Fi transport with internet capability; subclasses override this, but only the
     * request of the instance that first reaches observeChannelStatus is registered.
     */
    protected NetworkRequest getNetWorkRequest() {
        NetworkRequest request = new NetworkRequest.Builder()
                .addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
                .addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                .build();
        return request;
    }
    private static volatile boolean isNetworkCallback;

    private static ConnectivityManager.NetworkCallback callback = new ConnectivityManager.NetworkCallback() {

        @Override
        public void onAvailable(Network network) {
            QLog.e(androidWiFiChannel.getTag(), "The default network is now: " + network);
            androidWiFiChannel.statusChanged(androidWiFiChannel.isAvailable());
        }

        @Override
        public void onLost(Network network) {
            QLog.e(androidWiFiChannel.getTag(), "The application no longer has a default network. The last default network was " + network);
            androidWiFiChannel.statusChanged(androidWiFiChannel.isAvailable());
        }

        @Override
        public void onCapabilitiesChanged(Network network, NetworkCapabilities networkCapabilities) {
            QLog.e(androidWiFiChannel.getTag(), "The default network changed capabilities: " + networkCapabilities);
            androidWiFiChannel.statusChanged(androidWiFiChannel.isAvailable());
        }

        @Override
        public void onLinkPropertiesChanged(Network network, LinkProperties linkProperties) {
            QLog.e(androidWiFiChannel.getTag(), "The default network changed link properties: " + linkProperties);
            androidWiFiChannel.statusChanged(androidWiFiChannel.isAvailable());
        }
    };

    @Override
    protected void unObserveChannelStatus() {
        synchronized (this) {
            if (!observed) {
                return;
            }
        }

    }

    protected void registerNetworkStatusReceiver() {
        synchronized (this) {
            // observed starts true, so this returns at once unless the flag has been cleared
            // first.
            if (observed) {
                return;
            }
            observed = true;
            IntentFilter networkFilter = new IntentFilter();
            networkFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            context.registerReceiver(netReceiver, networkFilter);
        }
    }

    private static BroadcastReceiver netReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
                androidWiFiChannel.statusChanged(androidWiFiChannel.isAvailable());
            }
        }
    };

}
