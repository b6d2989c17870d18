package com.galrenex.sdk.iot;

public final class R {

    private R() {
    }

}
