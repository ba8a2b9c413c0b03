package com.ixnobex.feature.ad.mediator.interstitial.impl.api.utils;

import android.graphics.Bitmap;

/**
 * The blurred background of an interstitial: the image scaled down and box-blurred.
 */
public class FastBlur {
    public static final int SCALE = 8;
    public static final int RADIUS = 4;

    /**
     * A blurred copy of the bitmap, or null when there is none.
     */
    public static Bitmap ImageBlurOnlineDetail(Bitmap source) {
        if (source == null || source.isRecycled() || source.getWidth() == 0 || source.getHeight() == 0) {
            return null;
        }
        int w = Math.max(1, source.getWidth() / SCALE);
        int h = Math.max(1, source.getHeight() / SCALE);
        Bitmap small = Bitmap.createScaledBitmap(source, w, h, true).copy(Bitmap.Config.ARGB_8888, true);
        int[] pixels = new int[w * h];
        small.getPixels(pixels, 0, w, 0, 0, w, h);
        int[] tmp = new int[w * h];
        blur(pixels, tmp, w, h, 1, w);
        blur(tmp, pixels, h, w, w, 1);
        small.setPixels(pixels, 0, w, 0, 0, w, h);
        return small;
    }

    /**
     * One pass of a box blur along lines of length len; step is the distance of neighbours in a
     * line, lineStep the distance of lines.
     */
    private static void blur(int[] in, int[] out, int len, int lines, int step, int lineStep) {
        for (int line = 0; line < lines; line++) {
            int base = line * lineStep;
            for (int i = 0; i < len; i++) {
                int a = 0, r = 0, g = 0, b = 0, n = 0;
                for (int k = Math.max(0, i - RADIUS); k <= Math.min(len - 1, i + RADIUS); k++) {
                    int c = in[base + k * step];
                    a += c >>> 24;
                    r += (c >> 16) & 0xff;
                    g += (c >> 8) & 0xff;
                    b += c & 0xff;
                    n++;
                }
                out[base + i * step] = ((a / n) << 24) | ((r / n) << 16) | ((g / n) << 8) | (b / n);
            }
        }
    }
}
