package com.ixlalor.mobile.android.sharebox.utils;

import android.graphics.Color;

/**
 * Utility class for color.
 * 
 */
public class ColorUtils {

    /**
     * Converts HSB values to a Color object.
     * 
     * @param h
     *            0-1 hue.
     * @param s
     *            0-1 saturation.
     * @param b
     *            0-1 brightness.
     */
    public static int HSBtoColor(float h, float s, float b) {

        h = constrain(h, 0, 1);
        s = constrain(s, 0, 1);
        b = constrain(b, 0, 1);

        // h is clamped to 0..1, and h = 1 wraps to 0, so both ends give red. hf falls in [0, 6),
        // so ihf is 0 to 5 and picks the hue sector.
        final float hf = (h - (int) h) * 6.0f;
        final int ihf = (int) hf;
        final float f = hf - ihf;
        final float pv = b * (1.0f - s);
        final float qv = b * (1.0f - s * f);
        final float tv = b * (1.0f - s * (1.0f - f));

        // h, s and b are reused to hold red, green and blue.
        switch (ihf) {
            case 0:
                h = b;
                s = tv;
                b = pv;
                break;// R is largest, G is mid, B is low
            case 1:
                h = qv;
                s = b;
                b = pv;
                break;// G is largest, R is mid, B is low
            case 2:
                h = pv;
                s = b;
                b = tv;
                break;// G is largest, B is mid, R is low
            case 3:
                h = pv;
                s = qv;
                b = b;
                break;// B is largest, G is mid, R is low
            case 4:
                h = tv;
                s = pv;
                b = b;
                break;// B is largest, R is mid, G is low
            case 5:
                h = b;
                s = pv;
                b = qv;
                break;// R is largest, B is mid, G is low
            default:
                b = 0;
                s = 0;
                h = 0;
                break;
        }

        final int r = (int) (h * 255.0f);
        final int g = (int) (s * 255.0f);
        final int bb = (int) (b * 255.0f);

        // The alpha is always opaque. Each channel is truncated: 0.6 * 255 gives 153.
        return 0xFF000000 | (r << 16) | (g << 8) | bb;
    }

    /**
     * Sums each character times 1000 and maps the total onto a hue. For "A", 65000 % 255 = 230,
     * giving a hue of about 0.90 at saturation 0.5 and brightness 0.6.
     */
    public static int color(String hashcodeSrc) {
        int hashcode = 0;
        for (int i = 0; i < hashcodeSrc.length(); i++) {
            hashcode += hashcodeSrc.charAt(i) * 1000;
        }
        return HSBtoColor((hashcode % 255) / 255f, 0.5f, 0.6f);
    }

    public static float constrain(float amount, float low, float high) {
        return (amount < low) ? low : ((amount > high) ? high : amount);
    }

    public static int getThemeDarkerColor(int colorPrimary) {
        float[] hsv = new float[3];
        Color.colorToHSV(colorPrimary, hsv);
        // Brightness drops by 0.15 and is floored at 0, so 0.5 becomes 0.35.
        hsv[2] = (float) Math.max(0, (hsv[2] - 0.15));
        return Color.HSVToColor(hsv);
    }

}
