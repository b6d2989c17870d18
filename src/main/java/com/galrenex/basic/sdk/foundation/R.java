package com.galrenex.basic.sdk.foundation;

public final class R {
    private R() {
    }
}
