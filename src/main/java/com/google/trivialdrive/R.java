package com.google.trivialdrive;

public final class R {
    private R() {
    }

    public static final class string {
        public static final int app_name = 2131493096;

        private string() {
        }
    }
}
