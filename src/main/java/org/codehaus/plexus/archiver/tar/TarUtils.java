package org.codehaus.plexus.archiver.tar;

public class TarUtils {

    /**
     * Parse an entry name from a buffer.
     * Parsing stops when a NUL is found
     * or the buffer length is reached.
     *
     * @param header the header buffer from which to parse.
     * @param offset the offset into the buffer from which to parse.
     * @param length the maximum number of bytes to parse.
     *
     * @return The entry name.
     */
    public static StringBuffer parseName(final byte[] header, final int offset, final int length) {
        // Reads at most length bytes and stops early at the first NUL. Each byte becomes one char,
        // with no charset decoding.
        int start = offset;
        int end = start + length;
        StringBuffer result = new StringBuffer(length);
        for (int i = start; i < end; ++i) {
            if (header[i] == 0) {
                break;
            }
            result.append((char) header[i]);
        }
        return result;
    }

    /**
     * Parse an octal string from a header buffer.
     *
     * @param header The header buffer from which to parse.
     * @param offset The offset into the buffer from which to parse.
     * @param length The number of header bytes to parse.
     * @return The long value of the octal string.
     */
    public static long parseOctal(final byte[] header, final int offset, final int length) {
        // Skips leading spaces and '0's, then stops at a NUL or at a space after the digits.
        // Example: "0000644 " yields 6*64 + 4*8 + 4 = 420. A field that is all spaces, zeros or
        // NULs yields 0.
        long result = 0;
        int end = offset + length;
        int start = offset;

        boolean leading = true;
        for (int i = start; i < end; ++i) {
            if (header[i] == 0) {
                break;
            } else if (header[i] == (byte) ' ' || header[i] == '0') {
                if (leading) {
                    continue;
                } else if (header[i] == (byte) ' ') {
                    break;
                }
            }
            leading = false;

            // Each digit adds three bits.
            result = (result << 3) + (header[i] - '0');
        }
        return result;
    }
}
