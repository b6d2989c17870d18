package com.galrenex.app.quecnetwork;

public final class R {
    private R() {
    }

    public final static class drawable {

        public static int toast_frame = 0x7f080200;

        private drawable() {
        }
    }

    public final static class layout {
        public static int quec_toast = 0x7f0c00ba;

        private layout() {
        }
    }

    public static final class id {

        public static int message = 0x7f090201;

        private id() {
        }
    }

}
