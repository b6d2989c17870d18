/*
 * Callback reporting the success of an operation, or its failure with the cause.
 */
package com.galrenex.app.blesdk.bleservice;

public interface IBleCallBack {
    void onSuccess();
    void onFail(Throwable throwable);
}
