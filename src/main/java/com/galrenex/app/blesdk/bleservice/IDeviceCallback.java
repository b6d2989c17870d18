/*
 * Callback receiving a list of RxAndroidBle devices, or a failure cause.
 */
package com.galrenex.app.blesdk.bleservice;

import com.polidea.rxandroidble2.RxBleDevice;

import java.util.List;

public interface IDeviceCallback {
    void onFind(List<RxBleDevice> devices);
    void onFail(Throwable throwable);
}
