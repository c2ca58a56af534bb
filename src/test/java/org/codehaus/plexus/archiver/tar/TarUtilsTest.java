package org.codehaus.plexus.archiver.tar;

import static org.junit.Assert.assertEquals;

import java.nio.charset.StandardCharsets;

import org.junit.Test;

/** The tar header fields that the thumbnail download (POST /images answers a tar stream) reads. */
public class TarUtilsTest {

    @Test
    public void headerFieldsStopAtNulAndParseOctalSizes() {
        byte[] header = "photo.jpg\0junk0000644 \0".getBytes(StandardCharsets.US_ASCII);
        assertEquals("photo.jpg", TarUtils.parseName(header, 0, 14).toString());
        assertEquals(420, TarUtils.parseOctal(header, 14, 9));
        assertEquals(0, TarUtils.parseOctal("   \0".getBytes(StandardCharsets.US_ASCII), 0, 4));
    }
}
