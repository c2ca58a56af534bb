// Local replacement of the app's server, written from the app's requests: the transformation URIs
// of an item (thumbnails, preview, stream, document), their content, and the TAR answer of /images.
package stubserver;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.*;

import javax.imageio.ImageIO;

/**
 * An item's transformations are paths relative to the REST base, each with its own last segment
 * (the app caches them as {@code <itemId>/<last segment>}) that changes with the content:
 * {@code image/<id>/<kind>_<sha1 prefix>.jpg}, {@code stream/<id>/stream_<sha1 prefix>.<ext>} and
 * {@code document/<id>/document_<sha1 prefix>.pdf}.
 */
final class Images {

    /** Item field name, URI kind, longest side in pixels. */
    private static final String[][] KINDS = { { "thumbnail", "thumb", "160" }, { "mediumThumbnail", "mthumb", "320" },
            { "mediumLargeThumbnail", "mlthumb", "640" }, { "preview", "preview", "1280" } };

    static {
        System.setProperty("java.awt.headless", "true");
    }

    private Images() {
    }

    /** The transformation fields of a file item: field name → URI. */
    static Map<String, String> uris(final Store.Entry e) {
        final Map<String, String> map = new LinkedHashMap<>();
        final String mime = Objects.toString(e.mimeType(), ""), version = e.sha1 == null ? "0" : e.sha1.substring(0, 8);
        for (final String[] k : e.isGalleryable() ? KINDS : new String[0][]) {
            map.put(k[0], "image/" + e.id + "/" + k[1] + "_" + version + ".jpg");
        }
        if (mime.startsWith("video/") || mime.startsWith("audio/")) {
            map.put("stream", "stream/" + e.id + "/stream_" + version + "." + Store.extension(e.name));
        } else if (mime.equals("application/pdf")) {
            map.put("document", "document/" + e.id + "/document_" + version + ".pdf");
        }
        return map;
    }

    /** What a transformation URI gives: {content type, bytes}, or null when it names nothing current. */
    static Object[] resolve(final Store store, final String uri) {
        final String[] s = uri.replaceAll("/{2,}", "/").replaceAll("^/", "").split("/");
        final Store.Entry e = s.length == 3 && s[1].matches("\\d{1,9}") ? store.live(Integer.parseInt(s[1])) : null;
        final Map<String, String> uris = e == null ? Map.of() : uris(e);
        final String wanted = String.join("/", s);
        for (final String[] k : KINDS) {
            if (wanted.equals(uris.get(k[0]))) {
                return new Object[] { "image/jpeg", scaled(e.data, Integer.parseInt(k[2])) };
            }
        }
        return wanted.equals(uris.get("stream")) || wanted.equals(uris.get("document")) ? new Object[] { e.mimeType(), e.data } : null;
    }

    /** The image at most this big on its longer side, as JPEG; the original bytes when not decodable. */
    private static byte[] scaled(final byte[] data, final int max) {
        try {
            final BufferedImage image = ImageIO.read(new ByteArrayInputStream(data));
            if (image != null) {
                final double ratio = Math.min(1.0, (double) max / Math.max(image.getWidth(), image.getHeight()));
                final int w = Math.max(1, (int) Math.round(image.getWidth() * ratio));
                final int h = Math.max(1, (int) Math.round(image.getHeight() * ratio));
                final BufferedImage out = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
                final Graphics2D g = out.createGraphics();
                g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
                g.drawImage(image, 0, 0, w, h, Color.WHITE, null);
                g.dispose();
                final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                if (ImageIO.write(out, "jpg", bytes)) return bytes.toByteArray();
            }
        } catch (final IOException | RuntimeException e) {
            // not an image the JDK reads: the original bytes stand in
        }
        return data;
    }

    /**
     * Writes one regular-file entry of a tar archive (the image addresses, its names, are short).
     * The archive ends with 1024 zero bytes, which the caller writes.
     */
    static void tarEntry(final OutputStream out, final String name, final byte[] data) throws IOException {
        final byte[] h = new byte[512];
        final byte[] bytes = name.getBytes(StandardCharsets.UTF_8);
        System.arraycopy(bytes, 0, h, 0, bytes.length);
        final long[][] fields = { { 100, 8, 0644 }, { 108, 8, 0 }, { 116, 8, 0 }, { 124, 12, data.length },
                { 136, 12, System.currentTimeMillis() / 1000 } };
        for (final long[] f : fields) { // zero-padded octal digits, then a NUL
            final String digits = Long.toOctalString(f[2]);
            System.arraycopy(("0".repeat((int) f[1] - 1 - digits.length()) + digits).getBytes(StandardCharsets.US_ASCII),
                    0, h, (int) f[0], (int) f[1] - 1);
        }
        Arrays.fill(h, 148, 156, (byte) ' ');
        h[156] = '0';
        System.arraycopy("ustar  \0".getBytes(StandardCharsets.US_ASCII), 0, h, 257, 8);
        long sum = 0;
        for (final byte b : h) {
            sum += b & 0xff;
        }
        System.arraycopy(String.format("%06o\0", sum).getBytes(StandardCharsets.US_ASCII), 0, h, 148, 7);
        out.write(h);
        out.write(data);
        out.write(new byte[(512 - data.length % 512) % 512]);
    }
}
