/*
 * Holds the process-wide RxAndroidBle client in a lazily created singleton. init must run before
 * getRxBleClient, which otherwise returns null. init also applies log options driven by
 * QuecBleChannelConfig.isDebug and installs a global RxJava error handler.
 */
package com.galrenex.app.blesdk.utils;

import android.content.Context;

import com.polidea.rxandroidble2.LogOptions;
import com.polidea.rxandroidble2.RxBleClient;
import com.polidea.rxandroidble2.exceptions.BleException;
import com.galrenex.app.blesdk.constant.QuecBleChannelConfig;
import com.galrenex.basic.queclog.QLog;

import io.reactivex.exceptions.UndeliverableException;
import io.reactivex.plugins.RxJavaPlugins;

public class QuecBleServiceManager {
    private static QuecBleServiceManager instance;
    private RxBleClient bleClient;

    private QuecBleServiceManager() {
    }

    public static QuecBleServiceManager getInstance() {
        if (instance == null) {
            synchronized (QuecBleServiceManager.class) {
                if (instance == null) {
                    instance = new QuecBleServiceManager();
                }
            }
        }
        return instance;
    }

    public void init(Context context) {
        // Each call to init creates a new client and replaces the previous one.
        bleClient = RxBleClient.create(context);
        // isDebug selects level 4 rather than 5 and turns on logging of attribute values; scanned
        // peripherals are never logged.
        RxBleClient.updateLogOptions(new LogOptions.Builder()
                .setLogLevel(QuecBleChannelConfig.isDebug ? 4 : 5)
                .setMacAddressLogSetting(2)
                .setUuidsLogSetting(2)
                .setShouldLogAttributeValues(QuecBleChannelConfig.isDebug)
                .setShouldLogScannedPeripherals(false)
                .build()
        );

        /**
         * 设置RxJava的全局异常捕获类
         */
        RxJavaPlugins.setErrorHandler(throwable -> {
            // BLE errors that RxJava could not deliver, for example after the subscriber was
            // disposed, are dropped silently. With a handler installed, RxJava no longer rethrows
            // undeliverable errors on the thread.
            if ((throwable instanceof UndeliverableException) && (throwable.getCause() instanceof BleException)) {
                return;
            }
            // Every other error is logged rather than crashing the process.
            if (throwable != null) {
                QLog.e("QuecBleServiceManager", throwable.toString());
            }

        });
    }

    /**
     * Returns null until init has been called.
     */
    public RxBleClient getRxBleClient() {
        return bleClient;
    }
}
