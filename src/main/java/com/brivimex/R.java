package com.brivimex;

public final class R {
    private R() {
    }

    /**
     * string declarations
     */
    public static final class string {
        private string() {}
        public static final int app_name = 2131689504;
    }
}
