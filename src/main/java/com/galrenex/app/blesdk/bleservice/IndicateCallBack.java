/*
 * Single-method callback that receives one boolean about indication setup.
 */
package com.galrenex.app.blesdk.bleservice;

public interface IndicateCallBack {
    void isIndicate(boolean isIndicatable);
}
