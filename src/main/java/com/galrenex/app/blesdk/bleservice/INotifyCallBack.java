/*
 * Single-method callback that receives one boolean about notification setup.
 */
package com.galrenex.app.blesdk.bleservice;

public interface INotifyCallBack {
    void isNotify(boolean isNotifiable);
}
