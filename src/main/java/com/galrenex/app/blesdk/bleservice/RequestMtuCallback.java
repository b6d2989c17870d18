/*
 * Callback reporting an MTU value on success, or the failure cause.
 */
package com.galrenex.app.blesdk.bleservice;

public interface RequestMtuCallback {
    void onSuccess(int mtu);
    void onFailed(Throwable throwable);
}
