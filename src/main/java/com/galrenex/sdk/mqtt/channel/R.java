package com.galrenex.sdk.mqtt.channel;

public final class R {

    private R() {
    }

}
