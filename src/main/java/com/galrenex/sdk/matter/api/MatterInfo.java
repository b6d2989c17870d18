/*
 * Extends MatterMeta, so it can go wherever a MatterMeta is expected, such as OnlineCallBack.
 */
package com.galrenex.sdk.matter.api;

/**
 * Matter data cached for a device; isNative is 0 for a device that is not a native Matter device.
 */
public class MatterInfo extends MatterMeta {
    public int isNative;
}
