package com.galrenex.basic.quecmmkv;

public final class R {
    private R() {
    }
}
