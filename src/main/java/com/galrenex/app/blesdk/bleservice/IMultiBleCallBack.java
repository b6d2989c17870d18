/*
 * Success-or-failure callback shaped like IBleCallBack and used by the multi-device notify
 * subscription.
 */
package com.galrenex.app.blesdk.bleservice;

public interface IMultiBleCallBack {
    void onSuccess();
    void onFail(Throwable throwable);
}
