package com.jalvino.around.utils;

import java.util.Locale;

public class DateUtil {

    /**
     * Milliseconds as "HH:mm:ss", e.g. 3725000 gives "01:02:05"; negatives count as 0.
     */
    public static String getHHMMSS(long ms) {
        long s = Math.max(ms, 0) / 1000;
        return String.format(Locale.US, "%02d:%02d:%02d", s / 3600, s / 60 % 60, s % 60);
    }
}
