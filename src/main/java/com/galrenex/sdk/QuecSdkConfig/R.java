package com.galrenex.sdk.QuecSdkConfig;

public final class R {
    private R() {
    }
}
