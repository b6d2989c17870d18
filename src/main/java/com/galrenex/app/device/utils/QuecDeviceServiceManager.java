/*
 * Sets up the device module once per Application. It keeps the Application, reconnects the
 * websocket whenever the app returns to the foreground, initializes DeviceModulePreferences and
 * registers NetStatusReceiver for connectivity broadcasts. Until init runs, getApplication returns
 * null.
 */
package com.galrenex.app.device.utils;

import android.app.Application;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import com.galrenex.app.device.receiver.NetStatusReceiver;

import com.galrenex.app.websocket.utils.DeviceModulePreferences;
import com.galrenex.app.websocket.websocket.WsManager;
import com.galrenex.basic.queclog.QLog;

public class QuecDeviceServiceManager {

    private static final String TAG = "QuecDeviceServiceManager";

    private Application application;

    private static QuecDeviceServiceManager instance;

    private QuecDeviceServiceManager() {
    }

    public static QuecDeviceServiceManager getInstance() {
        if (instance == null) {
            synchronized (QuecDeviceServiceManager.class) {
                if (instance == null) {
                    instance = new QuecDeviceServiceManager();
                }
            }
        }
        return instance;
    }

    public void init(Application application) {
        QLog.i(TAG,"init");
        // A stored Application marks setup as done, and later calls return here, so the listener
        // and the receiver are registered only once.
        if (this.application != null) {
            QLog.i(TAG,"already init");
            return;
        }
        this.application = application;
        // 切入前后台监听
        ForegroundCallbacks foregroundCallbacks = ForegroundCallbacks.init(application);
        foregroundCallbacks.addListener(new ForegroundCallbacks.Listener() {
            @Override
            public void onBecameForeground() {
                // Runs on every move back to the foreground, so the websocket reconnect is
                // attempted on each such move, not just the first.
                QLog.i(TAG,"onBecameForeground");
                //Websocket重连
                WsManager.getInstance().reconnectBackToForeground();
            }

            @Override
            public void onBecameBackground() {
                QLog.i(TAG,"onBecameBackground");
            }
        });
        DeviceModulePreferences.init(application);
        // The receiver is registered on the Application context, so it outlives any single
        // activity.
        application.registerReceiver(new NetStatusReceiver(), new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    public Application getApplication() {
        return application;
    }


}
