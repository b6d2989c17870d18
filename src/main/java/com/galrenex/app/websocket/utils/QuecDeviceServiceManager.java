/*
 * Lazily created singleton that keeps the Application passed to init and wires app-wide hooks.
 * init registers a listener that asks WsManager to reconnect whenever the app returns to the
 * foreground, then initializes DeviceModulePreferences with the same Application. getApplication
 * returns null until init has run.
 */
package com.galrenex.app.websocket.utils;

import android.app.Application;

import com.galrenex.app.device.utils.ForegroundCallbacks;
import com.galrenex.app.websocket.websocket.WsManager;

public class QuecDeviceServiceManager {

    private Application application;

    private QuecDeviceServiceManager() {
    }

    private static QuecDeviceServiceManager instance;

    /**
     * The outer null check skips locking once the instance exists, and the inner check stops two
     * threads that both passed the first check from creating two instances.
     */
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

    public void init(Application mApplication) {
        this.application = mApplication;


        // Returning to the foreground triggers a WebSocket reconnect, while going to the
        // background triggers nothing.
        ForegroundCallbacks.init(mApplication)
                .addListener(new ForegroundCallbacks.Listener() {
                    @Override
                    public void onBecameForeground() {
                        WsManager.getInstance().reconnectBackToForeground();
                    }

                    @Override
                    public void onBecameBackground() {

                    }
                });

        DeviceModulePreferences.init(mApplication);

    }

    public Application getApplication() {
        return application;
    }
}
