package com.ixlalor.mobile.android.sharebox.utils;

import android.util.Patterns;

import java.util.Locale;

/**
 * Text helpers missing from android.text.TextUtils.
 */
public final class TextUtils {

    private TextUtils() {
    }

    /**
     * The characters separated by spaces, e.g. {'?', '*'} gives "? *".
     */
    public static String arrayToString(final char[] chars) {
        final StringBuilder sb = new StringBuilder();
        for (char c : chars) {
            if (sb.length() > 0) {
                sb.append(' ');
            }
            sb.append(c);
        }
        return sb.toString();
    }

    /**
     * "janvier 2023" gives "Janvier 2023". Null and empty text are returned as they are.
     */
    public static String capitalizeFirstLetter(final String text) {
        if (text == null || text.isEmpty()) {
            return text;
        }
        return text.substring(0, 1).toUpperCase(Locale.getDefault()) + text.substring(1);
    }

    /**
     * True for an address such as "jane.doe@example.com"; false for null or empty text.
     */
    public static boolean isValidEmail(final CharSequence text) {
        return text != null && text.length() > 0 && Patterns.EMAIL_ADDRESS.matcher(text).matches();
    }
}
