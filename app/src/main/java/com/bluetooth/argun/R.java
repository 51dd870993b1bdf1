package com.bluetooth.argun;

public final class R {
    private R() {}

    public static final class id {
        private id() {}

        public static final int title = 0x7f020014;
    }
}
