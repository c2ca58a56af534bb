package com.ixlalor.mobile.android.sharebox.model.utils;

import com.ixlalor.mobile.android.sharebox.ui.ComplexityView;

/**
 * Scores a crypto key out of 100 with the levels ComplexityView shows. The score counts the
 * character classes used (lower case, upper case, digits, others) and the length:
 * <ul>
 * <li>0: empty;</li>
 * <li>HIGH (100): at least 12 characters of all four classes;</li>
 * <li>MEDIUM (66): at least 8 characters of at least three classes;</li>
 * <li>LOW (33): anything else.</li>
 * </ul>
 * A manual crypto key needs MEDIUM at least, e.g. "Sunny2day" is 66 and "sunnyday" is 33.
 */
public class CryptoKeyComplexityCalculator implements ComplexityView.ComplexityCalculator {

    private static final int MEDIUM_MIN_LENGTH = 8;

    private static final int HIGH_MIN_LENGTH = 12;

    @Override
    public int getComplexity(final String textInput) {
        if (textInput == null || textInput.isEmpty()) {
            return 0;
        }
        final int classes = countCharacterClasses(textInput);
        final int length = textInput.codePointCount(0, textInput.length());
        if (length >= HIGH_MIN_LENGTH && classes >= 4) {
            return ComplexityView.HIGH_COMPLEXITY;
        }
        if (length >= MEDIUM_MIN_LENGTH && classes >= 3) {
            return ComplexityView.MEDIUM_COMPLEXITY;
        }
        return ComplexityView.LOW_COMPLEXITY;
    }

    private static int countCharacterClasses(final String text) {
        boolean lower = false;
        boolean upper = false;
        boolean digit = false;
        boolean other = false;
        for (int i = 0; i < text.length(); ) {
            final int c = text.codePointAt(i);
            if (Character.isLowerCase(c)) {
                lower = true;
            } else if (Character.isUpperCase(c)) {
                upper = true;
            } else if (Character.isDigit(c)) {
                digit = true;
            } else {
                other = true;
            }
            i += Character.charCount(c);
        }
        return (lower ? 1 : 0) + (upper ? 1 : 0) + (digit ? 1 : 0) + (other ? 1 : 0);
    }
}
