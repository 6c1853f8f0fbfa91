package com.meldelix.csr3;

public final class R {

    public static final class drawable {
        public static int unity_static_splash = 0x7f0802b1;

        private drawable() {
        }
    }

    public static final class mipmap {
        public static int app_icon = 0x7f100000;
        public static int app_icon_round = 0x7f100001;
        public static int ic_launcher_background = 0x7f100003;
        public static int ic_launcher_foreground = 0x7f100004;

        private mipmap() {
        }
    }

    public static final class string {
        public static int app_name = 0x7f130022;
        public static int default_web_client_id = 0x7f13006f;
        public static int gcm_defaultSenderId = 0x7f1300c4;
        public static int google_api_key = 0x7f1300c5;
        public static int google_app_id = 0x7f1300c6;
        public static int google_crash_reporting_api_key = 0x7f1300c7;
        public static int google_storage_bucket = 0x7f1300c8;
        public static int project_id = 0x7f130191;

        private string() {
        }
    }

    private R() {
    }
}
