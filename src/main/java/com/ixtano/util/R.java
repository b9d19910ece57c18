package com.ixtano.util;

public final class R {

    private R() {
    }

    public static final class drawable {
        private drawable() {
        }

        public static final int xp_toast_show = 0x7f060037;
    }
}
