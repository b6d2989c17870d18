/*
 * Connection callback that reports success or failure along with the device address and name.
 */
package com.galrenex.app.blesdk.bleservice;

public interface IBleMultiCallBack {
    void onConnect(String mac, String name);
    void onFail(String mac, String name, Throwable throwable);
}
