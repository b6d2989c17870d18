package com.galrenex.sdk.automate;

public final class R {

    private R() {

    }
}
