/*
 * Foreground and background callbacks with empty bodies, so subclasses override only the ones they
 * need.
 */
package com.galrenex.basic.common.interfaces;

public class QuecOnAppStateChangeListener {

    public void onAppForeground(){

    }

    public void onAppBackground(){

    }

}
