/*
 * Broadcast receiver, shared as a single instance, that turns connectivity and Bluetooth state
 * broadcasts into one of six integer codes and passes them to one registered Callback. register
 * must run first: it stores the callback and registers the receiver with the given context, and
 * until a callback is set onReceive does nothing. Each broadcast maps to an open or close code for
 * Wi-Fi, mobile data or Bluetooth, delivered through QuecThreadUtil.Wait.
 */
package com.galrenex.sdk.iot.channel.kit.util;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.galrenex.basic.common.utils.QuecThreadUtil;

public class NetworkChangedListener extends BroadcastReceiver {
    private static final String TAG = "NetworkChangedReceiver";

    private static NetworkChangedListener instance;

    private Callback callback;

    /**
     * Creates the receiver on first call under a class lock; every later call returns the same
     * object.
     */
    public static NetworkChangedListener getInstance() {
        if (instance == null) {
            synchronized (NetworkChangedListener.class) {
                if (instance == null) {
                    instance = new NetworkChangedListener();
                }
            }
        }
        return instance;
    }

    private NetworkChangedListener() {
    }

    /**
     * Each call replaces the stored callback, so only the most recent one is notified.
     */
    public void register(Context context, Callback cb) {
        this.callback = cb;
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION); //网络状态变化添加过滤器
        intentFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED); //蓝牙状态变化添加过滤器,蓝牙状态分别为10 11 12 13
        context.registerReceiver(instance, intentFilter);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (callback == null) return;

        // Only the settled off and on states report; the turning-on and turning-off states produce
        // no callback.
        if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
            int blueState = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, 0);
            if (blueState == BluetoothAdapter.STATE_OFF) {
                Log.i(TAG, "蓝牙状态: 蓝牙已经关闭");
                onCallback(Callback.NET_CHANGE_BLE_CLOSE);
            } else if (blueState == BluetoothAdapter.STATE_ON) {
                Log.i(TAG, "蓝牙状态: 蓝牙已经打开");
                onCallback(Callback.NET_CHANGE_BLE_OPEN);
            }
        } else if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
            NetworkInfo info = intent.getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);
            // A connected and available network reports open, any other state reports close; only
            // mobile and Wi-Fi types produce a callback.
            if (NetworkInfo.State.CONNECTED == info.getState() && info.isAvailable()) {
                Log.i(TAG, getConnectionType(info.getType()) + "已连接");
                if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
                    onCallback(Callback.NET_CHANGE_MOBILE_OPEN);
                } else if (info.getType() == ConnectivityManager.TYPE_WIFI) {
                    onCallback(Callback.NET_CHANGE_WIFI_OPEN);
                }

            } else {
                if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
                    Log.i(TAG, getConnectionType(info.getType()) + "已断开");
                    onCallback(Callback.NET_CHANGE_MOBILE_CLOSE);

                } else if (info.getType() == ConnectivityManager.TYPE_WIFI) {
                    onCallback(Callback.NET_CHANGE_WIFI_CLOSE);
                }
            }
        }
    }

    private void onCallback(int type) {
        // The lambda reads the callback field when it runs, so a callback replaced by register in
        // the meantime is the one notified.
        QuecThreadUtil.Wait(800L, () -> callback.onChange(type));
    }

    /**
     * Gives a log label for mobile or Wi-Fi and an empty string for any other type.
     */
    private String getConnectionType(int type) {
        String connType = "";
        if (type == ConnectivityManager.TYPE_MOBILE) {
            connType = "3-4G网络数据";
        } else if (type == ConnectivityManager.TYPE_WIFI) {
            connType = "WIFI网络";
        }
        return connType;
    }

    /**
     * The six codes passed to onChange, one per link and direction.
     */
    public interface Callback {
        int NET_CHANGE_WIFI_OPEN = 1;
        int NET_CHANGE_WIFI_CLOSE = 2;
        int NET_CHANGE_BLE_OPEN = 3;
        int NET_CHANGE_BLE_CLOSE = 4;
        int NET_CHANGE_MOBILE_OPEN = 5;
        int NET_CHANGE_MOBILE_CLOSE = 6;
        public void onChange(int type);
    }
}
