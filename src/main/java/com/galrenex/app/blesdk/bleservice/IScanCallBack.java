/*
 * Callback receiving one ScanDevice per call, or a scan failure.
 */
package com.galrenex.app.blesdk.bleservice;

import com.galrenex.app.blesdk.ble.ScanDevice;

public interface IScanCallBack {
    void onScan(ScanDevice scanDevice);
    void  onFail(Throwable throwable);
}
