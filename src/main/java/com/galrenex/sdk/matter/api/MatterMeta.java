/*
 * Public mutable fields with no checks; onlineStatus is created with the object, so isOnline reads
 * false on a fresh instance rather than throwing.
 */
package com.galrenex.sdk.matter.api;

/**
 * Matter state of one device, kept in the device's extras under "matter" and handed to
 * OnlineCallBack when its online status changes.
 */
public class MatterMeta {
    public String productKey;
    public String deviceKey;
    public OnlineStatus onlineStatus = new OnlineStatus();

    public static class OnlineStatus {
        public boolean isOnline;
    }
}
