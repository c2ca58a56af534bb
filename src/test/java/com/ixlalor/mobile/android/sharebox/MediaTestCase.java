package com.ixlalor.mobile.android.sharebox;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.widget.GridView;

import com.ixlalor.mobile.android.sharebox.activity.main.MainActivity;
import com.ixlalor.mobile.android.sharebox.model.bean.Album;
import com.ixlalor.mobile.android.sharebox.model.bean.Item;

import org.junit.Before;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import javax.imageio.ImageIO;

/** What the media tests share: photos to seed the server with, the gallery to open. */
public abstract class MediaTestCase extends ShareBoxTestCase {

    static {
        System.setProperty("java.awt.headless", "true");
    }

    /**
     * Robolectric clears the framework's media router between tests, but the support library's
     * router, which the app's Cast manager takes, stays from an earlier test and still calls it.
     */
    @Before
    public void restoreMediaRouter() {
        app.getSystemService(Context.MEDIA_ROUTER_SERVICE);
    }

    /** Opens the gallery tab; returns its grid once it shows something. */
    protected static GridView openGallery(final MainActivity main) {
        click(main, R.id.tab_gallery);
        final GridView grid = main.findViewById(R.id.gridViewGallery);
        waitUntil(() -> grid.getAdapter() != null && grid.getAdapter().getCount() > 0);
        return grid;
    }

    /** Opens the gallery tab, then its first album; returns the grid once it shows the album's items. */
    protected static GridView openFirstAlbum(final MainActivity main, final int itemCount) {
        final GridView grid = openGallery(main);
        waitUntil(() -> grid.getAdapter().getItem(0) instanceof Album);
        shadowOf(grid).performItemClick(0);
        waitUntil(() -> grid.getAdapter().getCount() == itemCount && grid.getAdapter().getItem(0) instanceof Item
                && grid.getChildCount() == itemCount);
        return grid;
    }

    /** A small JPEG of one colour. */
    protected static byte[] jpeg(final Color color) throws IOException {
        final BufferedImage image = new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < image.getWidth(); x++) {
            for (int y = 0; y < image.getHeight(); y++) {
                image.setRGB(x, y, color.getRGB());
            }
        }
        final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ImageIO.write(image, "jpg", bytes);
        return bytes.toByteArray();
    }
}
