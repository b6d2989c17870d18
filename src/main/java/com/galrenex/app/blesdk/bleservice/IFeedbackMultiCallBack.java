/*
 * Like IFeedbackCallBack, but each data delivery also carries the sender's device address.
 */
package com.galrenex.app.blesdk.bleservice;

public interface IFeedbackMultiCallBack {
    void receiveData(String mac, byte[] bytes);
    void onFail(Throwable throwable);
}
