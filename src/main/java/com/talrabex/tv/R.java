package com.talrabex.tv;

public final class R {
    private R() {}

    public static final class mipmap {
        private mipmap() {}
        public static int ic_launcher = 0x7f0f0000;
    }

    public static final class string {
        private string() {}
        public static int app_name = 0x7f11001c;
    }

    public static final class style {
        private style() {}
        public static int Theme_Luna4K = 0x7f120294;
    }

    public static final class xml {
        private xml() {}
        public static int file_paths = 0x7f140000;
    }
}
