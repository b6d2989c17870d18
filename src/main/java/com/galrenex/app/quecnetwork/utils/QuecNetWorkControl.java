/*
 * Lazily created singleton that sets up the xUtils library for an Application.
 */
package com.galrenex.app.quecnetwork.utils;

import android.app.Application;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

import org.xutils.x;

public class QuecNetWorkControl {
    private static QuecNetWorkControl instance;

    private QuecNetWorkControl() {
    }

    /**
     * Checks instance twice, outside and inside the class lock, so only early callers take the
     * lock and the constructor runs once.
     */
    public static QuecNetWorkControl getInstance(){
        if (instance == null) {
            synchronized (QuecNetWorkControl.class) {
                if (instance == null) {
                    instance = new QuecNetWorkControl();
                }
            }
        }
        return instance;
    }

    //初始化
    public  void init(Application application){
        // Initializes xUtils with the application, then installs a hostname verifier that hands
        // each check to HttpsURLConnection's default verifier.
        x.Ext.init(application);
        x.Ext.setDefaultHostnameVerifier(new HostnameVerifier() {
            @Override
            public boolean verify(String s, SSLSession sslSession) {
                // Delegate to the platform's standard hostname check
                return HttpsURLConnection.getDefaultHostnameVerifier().verify(s, sslSession);
            }
        });
    }

}
