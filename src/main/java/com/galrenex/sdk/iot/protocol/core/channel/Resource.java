/*
 * Contract for an item with a string key that can be attached to a slot, released with an int
 * reason, and checked for validity.
 */
package com.galrenex.sdk.iot.protocol.core.channel;

public interface Resource {

    String key();

    void attachToSlot(Slot slot);

    void release(int reason);

    boolean isValid();
}
