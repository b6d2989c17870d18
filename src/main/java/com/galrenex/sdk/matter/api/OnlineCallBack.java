/*
 * Single-method interface, so a lambda can implement it; it receives the whole MatterMeta.
 */
package com.galrenex.sdk.matter.api;

/**
 * Told when a Matter device goes online or offline.
 */
public interface OnlineCallBack {
    void statusChanged(MatterMeta matterMeta);
}
