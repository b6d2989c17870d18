/*
 * Contract for a slot that holds a single resource, accepts one by insertion, and is released with
 * an int reason.
 */
package com.galrenex.sdk.iot.protocol.core.channel;

public interface Slot {
    void release(int reason);

    void insertRes(Resource res);

    Resource resource();
}
