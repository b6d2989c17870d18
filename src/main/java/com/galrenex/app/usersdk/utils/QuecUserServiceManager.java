/*
 * Holds one lazily created, process-wide manager whose init method receives the Android
 * Application.
 */
package com.galrenex.app.usersdk.utils;

import android.app.Application;

public class QuecUserServiceManager {
    private static QuecUserServiceManager instance;

    private QuecUserServiceManager() {
    }

    public static QuecUserServiceManager getInstance() {
        if (instance == null) {
            synchronized (QuecUserServiceManager.class) {
                // Checked again under the lock so that two threads that both saw null still create
                // only one instance.
                if (instance == null) {
                    instance = new QuecUserServiceManager();
                }
            }
        }
        return instance;
    }

    public void init(Application application) {

    }

}
