package com.galrenex.sdk.socket.channel.kit;

public final class R {
    private R() {
    }
    public static final class color {
        public static int black = 2131099690;
        public static int purple_200 = 2131100630;
        public static int purple_500 = 2131100631;
        public static int purple_700 = 2131100632;
        public static int teal_200 = 2131100645;
        public static int teal_700 = 2131100646;
        public static int white = 2131100651;


        private color() {
        }

    }

    public static final class xml {
        public static int backup_rules = 2132017152;
        public static int data_extraction_rules = 2132017153;


        private xml() {
        }
    }
}
