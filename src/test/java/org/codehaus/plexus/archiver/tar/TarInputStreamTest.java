package org.codehaus.plexus.archiver.tar;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import org.junit.Test;

/**
 * The thumbnail download (POST /images) answers a tar stream whose entry names are the requested
 * URIs; a URI longer than 100 characters comes as a GNU long name.
 */
public class TarInputStreamTest {

    @Test
    public void readsGnuLongNameAndNormalEntries() throws IOException {
        final char[] dir = new char[120];
        Arrays.fill(dir, 'x');
        final String longUri = "/images/" + new String(dir) + "/mediumLargeThumbnail.jpg";
        final byte[] first = new byte[700];
        Arrays.fill(first, (byte) 7);
        final byte[] second = "tiny".getBytes(StandardCharsets.US_ASCII);

        final ByteArrayOutputStream tar = new ByteArrayOutputStream();
        writeEntry(tar, "././@LongLink", 'L', (longUri + "\0").getBytes(StandardCharsets.US_ASCII));
        writeEntry(tar, longUri.substring(0, 100), '0', first);
        writeEntry(tar, "/images/42/thumb.png", '0', second);
        tar.write(new byte[1024]);

        final TarInputStream in = new TarInputStream(new ByteArrayInputStream(tar.toByteArray()));
        assertEquals(longUri, in.getNextEntry().getName());
        assertArrayEquals(first, readEntry(in));
        assertEquals("/images/42/thumb.png", in.getNextEntry().getName());
        assertArrayEquals(second, readEntry(in));
        assertNull(in.getNextEntry());
        in.close();
    }

    /** Reads the current entry the way DownloadTransformationsOperation copies it to its file. */
    private static byte[] readEntry(final TarInputStream in) throws IOException {
        final ByteArrayOutputStream out = new ByteArrayOutputStream();
        final byte[] buffer = new byte[256];
        int count;
        while ((count = in.read(buffer)) != -1) {
            out.write(buffer, 0, count);
        }
        return out.toByteArray();
    }

    /** Writes a ustar header, with octal fields as tar writes them, and the data padded to 512 bytes. */
    private static void writeEntry(final ByteArrayOutputStream tar, final String name, final char type,
            final byte[] data) throws IOException {
        final byte[] header = new byte[512];
        put(header, 0, name);
        put(header, 100, "0000644\0");
        put(header, 108, "0000000\0");
        put(header, 116, "0000000\0");
        put(header, 124, String.format("%011o\0", data.length));
        put(header, 136, "00000000000\0");
        put(header, 148, "        ");
        header[156] = (byte) type;
        put(header, 257, "ustar\0" + "00");
        long sum = 0;
        for (final byte b : header) {
            sum += b & 0xff;
        }
        put(header, 148, String.format("%06o\0 ", sum));
        tar.write(header);
        tar.write(data);
        tar.write(new byte[(512 - data.length % 512) % 512]);
    }

    private static void put(final byte[] header, final int offset, final String value) {
        final byte[] bytes = value.getBytes(StandardCharsets.US_ASCII);
        System.arraycopy(bytes, 0, header, offset, bytes.length);
    }
}
