/*
 * Callback receiving a discovered characteristic description with its device address, or a
 * failure.
 */
package com.galrenex.app.blesdk.bleservice;

import com.galrenex.app.blesdk.ble.FindCharacter;

public interface IFindServiceCallBack {
    void onScan(String mac, FindCharacter findCharacter);
    void  onFail(Throwable throwable);
}
