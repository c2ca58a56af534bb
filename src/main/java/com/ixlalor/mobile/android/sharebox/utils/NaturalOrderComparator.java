/*
 * Compares objects by their toString so that runs of digits are ordered by numeric value; for
 * example, "file2" sorts before "file10". compare walks both strings, skips spaces and leading
 * zeros, and passes each pair of digit runs to compareRight. charAt returns 0 past the end of a
 * string, and that 0 is what ends both loops.
 */
package com.ixlalor.mobile.android.sharebox.utils;

import java.util.Comparator;

public class NaturalOrderComparator implements Comparator {
	/**
	 * A run that ends first is smaller. Between runs of the same length, the first differing digit
	 * decides. For example, with "12" and "9", 1<9 sets the bias to -1, but b then ends, so 1 is
	 * returned.
	 */
	int compareRight(String a, String b) {
		int bias = 0;
		int ia = 0;
		int ib = 0;
		for (;; ia++, ib++) {
			final char ca = charAt(a, ia);
			final char cb = charAt(b, ib);

			if (!Character.isDigit(ca) && !Character.isDigit(cb)) {
				return bias;
			} else if (!Character.isDigit(ca)) {
				return -1;
			} else if (!Character.isDigit(cb)) {
				return 1;
			} else if (ca < cb) {

				if (bias == 0) {
					bias = -1;
				}
			} else if (ca > cb) {
				if (bias == 0) {
					bias = 1;
				}
			} else if (ca == 0 && cb == 0) {
				return bias;
			}
		}
	}

	@Override
	public int compare(Object o1, Object o2) {
		final String a = o1.toString();
		final String b = o2.toString();

		int ia = 0;
		int ib = 0;
		int nza = 0;
		int nzb = 0;
		int result;
		char ca;
		char cb;

		while (true) {
			nza = nzb = 0;
			ca = charAt(a, ia);
			cb = charAt(b, ib);

			// Leading zeros are counted in nza, and a space resets the count. This way "007" and
			// "7" match digit for digit, and only at the end does nza - nzb break the tie.
			while (Character.isSpaceChar(ca) || ca == '0') {
				if (ca == '0') {
					nza++;
				} else {
					nza = 0;
				}
				ca = charAt(a, ++ia);
			}

			while (Character.isSpaceChar(cb) || cb == '0') {
				if (cb == '0') {
					nzb++;
				} else {
					nzb = 0;
				}
				cb = charAt(b, ++ib);
			}

			// Equal digit runs return 0 here, and the loop then steps through them one character
			// at a time.
			if (Character.isDigit(ca) && Character.isDigit(cb)) {
				if ((result = compareRight(a.substring(ia), b.substring(ib))) != 0) {
					return result;
				}
			}

			if (ca == 0 && cb == 0) {
				return nza - nzb;
			}

			// Non-digit characters, or a digit against a non-digit, are ordered by their char
			// code.
			if (ca < cb) {
				return -1;
			} else if (ca > cb) {
				return 1;
			}

			++ia;
			++ib;
		}
	}

	static char charAt(String s, int i) {
		if (i >= s.length()) {
			return 0;
		} else {
			return s.charAt(i);
		}
	}
}
