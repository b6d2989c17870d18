package com.galrenex.basic.common;

/**
 * R file
 */
public final class R {
    private R() {
    }

    public static final class id {
        public static int message = 2131296769;

        private id() {

        }
    }

    public static final class layout {
        public static int quec_toast = 2131493050;

        private layout() {

        }
    }

    public static final class drawable {
        public static int toast_frame = 2131231232;

        private drawable() {

        }
    }
}
