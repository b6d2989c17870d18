package com.galrenex.sdk.smart.config;

public final class R {

    private R() {
    }

    public static final class string {
        public static int quec_new_device = 2131822179;

        private string() {
        }
    }
}
