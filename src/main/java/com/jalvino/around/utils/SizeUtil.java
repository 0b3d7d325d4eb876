/*
 * Turns byte counts into megabyte figures for display.
 */
package com.jalvino.around.utils;

import java.text.DecimalFormat;

public class SizeUtil {
    private static final DecimalFormat DF = new DecimalFormat("0.00");

    public static int BtoM(long number) {
        int result = (int)(number / 1024 /1024);
        // For non-negative counts this leaves 0 and 1 unchanged; only a negative quotient becomes
        // 0.
        if(result <= 1) {
            if(result > 0) {
                result = 1;
            } else {
                result = 0;
            }
        }
        return result;
    }

    public static String getDownloadPerSize(long finished, long total) {
        // finished is cut to whole MB but total keeps its fraction: 3 MB of 3.5 MB gives
        // "3M/3.5M".
        return finished / (1024 * 1024) + "M/" + total / (1024f * 1024f) + "M";
    }
}
