/*
 * Callback delivering received data bytes for one device, or a failure.
 */
package com.galrenex.app.blesdk.bleservice;

public interface IFeedbackCallBack {
    void receiveData(byte[] bytes);
    void onFail(Throwable throwable);
}
