package com.meldelix.UnityZade.androidresources;

public final class R {

    public static final class xml {
        public static int network_security_config = 0x7f16000a;

        private xml() {
        }
    }

    private R() {
    }
}
