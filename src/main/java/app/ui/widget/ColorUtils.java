/*
 * Provides static helpers that recolour packed ARGB ints. withAlpha swaps in a new alpha byte,
 * while blendColors converts both colours with toCmyk, interpolates each CMYK channel and packs
 * the result back with fromCmyk.
 */
package app.ui.widget;

public final class ColorUtils {
    public static int withAlpha(float alpha, int color) {
        int transparent = (color & 0xffffff);
        // Scales the 0..1 fraction to a byte and clamps it, so 0.5 gives 127 and 1.5 still gives
        // 255.
        int alphaInt = Math.min(255, Math.max(0, (int) (255f * alpha)));
        transparent += (alphaInt << 24);
        return transparent;
    }

    public static int blendColors(int color1, int color2, float ratio) {
        float[] cmyk1 = toCmyk(color1);
        float[] cmyk2 = toCmyk(color2);
        float[] cmyk = new float[4];

        for (int i = 0; i < 4; i++) {
            float q = cmyk2[i] * ratio;
            float p = cmyk1[i] * (1 - ratio);
            // Ratio 0 keeps color1, ratio 1 gives color2, and each mixed channel is capped at 1.
            cmyk[i] = Math.min(1f, p + q);
        }

        int c = fromCmyk(cmyk) & 0xffffff;
        // fromCmyk returns no alpha bits, so the blend is forced fully opaque.
        c += (0xff << 24);
        return c;
    }

    public static float[] toCmyk(int color) {
        int r = (color & 0xff0000) >> 16;
        int g = (color & 0xff00) >> 8;
        int b = (color & 0x00ff);

        float red = 1 - (r / 255f);
        float green = 1 - (g / 255f);
        float blue = 1 - (b / 255f);

        float black = Math.min(red, Math.min(green, blue));
        float cyan, magenta, yellow;
        // Pure black makes every inverted channel 1, which would divide by zero, so C, M and Y are
        // set to 1 directly.
        if (black != 1) {
            cyan = (red - black) / (1 - black);
            magenta = (green - black) / (1 - black);
            yellow = (blue - black) / (1 - black);
        } else {
            cyan = 1;
            magenta = 1;
            yellow = 1;
        }
        float[] cmyk = new float[4];
        cmyk[0] = cyan;
        cmyk[1] = magenta;
        cmyk[2] = yellow;
        cmyk[3] = black;
        return cmyk;
    }

    public static int fromCmyk(float[] cmyk) {
        float cyan = cmyk[0];
        float magenta = cmyk[1];
        float yellow = cmyk[2];
        float black = cmyk[3];

        float r = 1 - Math.min(1, cyan * (1f - black) + black);
        float g = 1 - Math.min(1, magenta * (1f - black) + black);
        float b = 1 - Math.min(1, yellow * (1f - black) + black);

        int rr = (int) (r * 255f) & 0xff;
        int gg = (int) (g * 255f) & 0xff;
        int bb = (int) (b * 255f) & 0xff;

        int color = (rr << 16) + (gg << 8) + bb;
        return color;
    }
}
