package com.galrenex.sdk.group;

public final class R {

    private R() {

    }
}
