/*
 * Hashes a string with SHA-1 and renders the digest as uppercase hexadecimal through toHex and
 * appendHex; a null input or a digest failure yields null.
 */
package com.ixlalor.mobile.android.sharebox.utils;

import com.ixlalor.mobile.android.sharebox.log.ShareBoxLogger;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

public class SecureUtils {

    private final static String HEX = "0123456789ABCDEF";

    public static String SHA1(String text) {
        if (text == null) {
            return null;
        }
        try {
            final MessageDigest md;
            md = MessageDigest.getInstance("SHA-1");
            md.update(text.getBytes(StandardCharsets.UTF_8), 0, text.length());
            byte[] sha1hash;
            sha1hash = md.digest();
            final String sha1 = toHex(sha1hash);
            return sha1;
        } catch (Exception e) {
            ShareBoxLogger.e(new Object(), "error while sha1", e);
        }
        return null;
    }

    private static void appendHex(StringBuffer sb, byte b) {
        // High nibble first, then low; masking with 0x0f undoes sign extension of negative bytes,
        // so (byte) 0xAB gives 'A' then 'B'.
        sb.append(HEX.charAt((b >> 4) & 0x0f)).append(HEX.charAt(b & 0x0f));
    }

    /**
     * A null block gives an empty string; otherwise two characters per byte, so a 20-byte SHA-1
     * digest becomes 40 characters.
     */
    public static String toHex(byte[] block) {
        if (block == null) {
            return "";
        }
        final StringBuffer buf = new StringBuffer(2 * block.length);
        for (byte aBlock : block) {
            appendHex(buf, aBlock);
        }
        return buf.toString();
    }

}
