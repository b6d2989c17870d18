/*
 * Reports whether the device can reach the internet by running a check inside a Runnable handed to
 * QuecThreadUtil.RunSubThread and giving the answer to an OnNetWorkCallback. It asks
 * ConnectivityManager for the active network. It answers false when there is no usable network and
 * true for mobile data. Otherwise it probes two fixed HTTPS URLs in order through
 * isNetworkAvailable, answering true on the first reachable one and false if both fail.
 */
package com.galrenex.sdk.iot.channel.kit.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.galrenex.basic.common.base.QuecBaseApp;
import com.galrenex.basic.common.utils.QuecThreadUtil;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

public class NetworkConnectDetect {
    private static final String TAG = "NetworkConnectDetect";

    public interface OnNetWorkCallback {
        void onResult(boolean success);
    }

    /**
     * Each path through run ends in a single onResult call made from inside the Runnable, so
     * callback must be non-null.
     */
    public static void checkNetwork(OnNetWorkCallback callback) {
        String[] isConnectIPs = {
                "https://www.apple.com/library/test/success.html",
                "https://captive.apple.com/hotspot-detect.html"
        };

        QuecThreadUtil.RunSubThread(new Runnable() {
            // The application context is read when the Runnable is built, that is at the
            // checkNetwork call, not when it runs.
            Context context = QuecBaseApp.getInstance();

            @Override
            public void run() {
                ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();

                if (networkInfo == null || !networkInfo.isAvailable()) {
                    callback.onResult(false);
                    return;
                }

                // Mobile data is treated as reachable without probing
                if (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                    callback.onResult(true);
                    return;
                }

                // The first URL gets a 1000 ms connect timeout and the second 3000 ms, so the
                // second probe runs only after the first has failed.
                for (int i = 0; i < isConnectIPs.length; i++) {
                    if (isNetworkAvailable(isConnectIPs[i], i == 0 ? 1000 : 3000)) {
                        callback.onResult(true);
                        return;
                    }
                }

                Log.i(TAG, "网络不可以访问，请检查网络环境");
                callback.onResult(false);
            }
        });


    }

    /**
     * Sends a HEAD request and counts any 2xx or 3xx status as reachable, so 204 gives true and
     * 404 gives false; any IOException, including a connect timeout, gives false.
     */
    private static boolean isNetworkAvailable(String ip, int timeoutMS) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(ip).openConnection();
            connection.setRequestMethod("HEAD");
            connection.setConnectTimeout(timeoutMS);
            connection.connect();
            int responseCode = connection.getResponseCode();
            return responseCode >= 200 && responseCode < 400;
        } catch (IOException e) {
            Log.i(TAG, "网络访问异常 IOException：" + e.getMessage());
            return false;
        }
    }

    @Deprecated
    private static String getIP() {
        return "223.5.5.5";
    }
}
