package com.velrevo.platinum;

public final class R {
    public static final class layout {
        public static int main = 2131558508;

        private layout() {
        }
    }

    public static final class string {
        public static int app_name = 2131886151;
        public static int hello = 2131886349;

        private string() {
        }
    }

    private R() {
    }
}
