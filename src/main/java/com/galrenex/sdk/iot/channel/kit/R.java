package com.galrenex.sdk.iot.channel.kit;

public final class R {

    private R() {
    }

}
