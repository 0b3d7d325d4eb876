package com.jalvino.around.utils;

import android.content.Context;
import android.graphics.Bitmap;

public class BlurUtil {

    /**
     * A new bitmap blurred by two box-blur passes of the given radius (close to a Gaussian);
     * null for a null bitmap or when memory runs out.
     */
    public static Bitmap fastblur(Context context, Bitmap source, int radius) {
        if (source == null) {
            return null;
        }
        try {
            int w = source.getWidth();
            int h = source.getHeight();
            int[] pixels = new int[w * h];
            int[] tmp = new int[w * h];
            source.getPixels(pixels, 0, w, 0, 0, w, h);
            if (radius > 0) {
                for (int n = 0; n < 2; n++) {
                    boxPass(pixels, tmp, w, h, 1, w, radius);
                    boxPass(tmp, pixels, h, w, w, 1, radius);
                }
            }
            return Bitmap.createBitmap(pixels, w, h, Bitmap.Config.ARGB_8888);
        } catch (OutOfMemoryError e) {
            return null;
        }
    }

    /**
     * Averages every pixel of each line with its r neighbours on both sides (edges repeated).
     * A line has len pixels step apart; lines start lineStep apart.
     */
    private static void boxPass(int[] in, int[] out, int len, int lines, int step, int lineStep, int r) {
        int div = 2 * r + 1;
        for (int l = 0; l < lines; l++) {
            int base = l * lineStep;
            int sa = 0, sr = 0, sg = 0, sb = 0;
            for (int k = -r; k <= r; k++) {
                int p = in[base + Math.min(Math.max(k, 0), len - 1) * step];
                sa += p >>> 24;
                sr += (p >> 16) & 0xff;
                sg += (p >> 8) & 0xff;
                sb += p & 0xff;
            }
            for (int i = 0; i < len; i++) {
                out[base + i * step] = ((sa / div) << 24) | ((sr / div) << 16) | ((sg / div) << 8) | (sb / div);
                int pin = in[base + Math.min(i + r + 1, len - 1) * step];
                int pout = in[base + Math.max(i - r, 0) * step];
                sa += (pin >>> 24) - (pout >>> 24);
                sr += ((pin >> 16) & 0xff) - ((pout >> 16) & 0xff);
                sg += ((pin >> 8) & 0xff) - ((pout >> 8) & 0xff);
                sb += (pin & 0xff) - (pout & 0xff);
            }
        }
    }
}
