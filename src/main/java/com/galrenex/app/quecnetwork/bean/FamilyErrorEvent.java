/*
 * Event carrying one response code; FamilyErrorInterceptor posts it on the default EventBus.
 */
package com.galrenex.app.quecnetwork.bean;

public class FamilyErrorEvent {
    public int code;

    public FamilyErrorEvent(int code) {
        this.code = code;
    }
}
