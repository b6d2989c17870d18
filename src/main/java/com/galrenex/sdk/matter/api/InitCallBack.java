package com.galrenex.sdk.matter.api;

/**
 * Listener type in IMatterService's signatures; the Matter-less build never calls it.
 */
public interface InitCallBack {
}
