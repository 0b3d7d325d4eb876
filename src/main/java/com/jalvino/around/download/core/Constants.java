/*
 * Fixed settings for the download code: a debug flag, the GET method name, and ten-second (10 *
 * 1000 ms) connect and read timeouts.
 */
package com.jalvino.around.download.core;

public class Constants {

    public static final class CONFIG {
        public static final boolean DEBUG = false;
    }

    public static final class HTTP {
        public static final String GET = "GET";

        public static final int CONNECT_TIME_OUT = 10 * 1000;
        public static final int READ_TIME_OUT = 10 * 1000;

    }
}
