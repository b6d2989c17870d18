package com.galrenex.sdk.ota.upgrade;

/**
 * <p>description：R文件</p >
 *
 */
public final class R {
    private R(){}
}
