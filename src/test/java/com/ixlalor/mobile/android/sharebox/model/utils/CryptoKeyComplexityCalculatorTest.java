package com.ixlalor.mobile.android.sharebox.model.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ixlalor.mobile.android.sharebox.ui.ComplexityView;

import org.junit.Test;

/** CryptoKeyActivity accepts a manual crypto key only with a complexity of 66 or more. */
public class CryptoKeyComplexityCalculatorTest {

    private final ComplexityView.ComplexityCalculator calculator = new CryptoKeyComplexityCalculator();

    @Test
    public void weakKeysScoreUnder66AndStrongKeysAtLeast66() {
        assertTrue(calculator.getComplexity("sunnyday") < 66);
        assertTrue(calculator.getComplexity("Sunny2") < 66);
        assertTrue(calculator.getComplexity("Sunny2day") >= 66);
        assertEquals(ComplexityView.HIGH_COMPLEXITY, calculator.getComplexity("Sunny-2day-at-sea"));
    }
}
