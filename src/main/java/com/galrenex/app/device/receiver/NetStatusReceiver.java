package com.galrenex.app.device.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

import com.galrenex.app.device.utils.QuecDeviceServiceManager;
import com.galrenex.app.websocket.websocket.WsManager;
import com.galrenex.sdk.mqtt.channel.api.QuecMqttChannelManagerService;

public class NetStatusReceiver extends BroadcastReceiver{
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if(action.equalsIgnoreCase(ConnectivityManager.CONNECTIVITY_ACTION)) {
            // Waits one second before reading the network state, which gives the new connection
            // time to settle; the wait is posted to the main looper, so it does not block it.
            new Handler(Looper.getMainLooper()).postDelayed(() -> {
                ConnectivityManager connectivityManager = (ConnectivityManager) QuecDeviceServiceManager.getInstance().getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo info = connectivityManager.getActiveNetworkInfo();
                // Both channels reconnect only when a usable network is active; a lost connection
                // triggers nothing here.
                if(info != null && info.isAvailable()) {
                    WsManager.getInstance().reconnect();
                    QuecMqttChannelManagerService.getInstance().reconnect();
                }
            }, 1000);
        }
    }
}
