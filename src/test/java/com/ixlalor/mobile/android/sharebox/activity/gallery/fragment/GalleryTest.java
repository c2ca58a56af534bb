/*
 * Exercises the gallery tab with images put into server.store. The first test puts two JPEGs in
 * one folder and a text file in another and expects a single Album named after the folder with an
 * image count of two. It then opens that album and waits until the grid lists two Item entries and
 * the first one's medium thumbnail file has content. The second puts photos in two folders and
 * switches the sort to photo date, expecting one AlbumItemsByMonth group holding both, dated from
 * the root's modification date, with the choice saved in preferences.
 */
package com.ixlalor.mobile.android.sharebox.activity.gallery.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.GridView;

import com.ixlalor.mobile.android.sharebox.MediaTestCase;
import com.ixlalor.mobile.android.sharebox.R;
import com.ixlalor.mobile.android.sharebox.activity.main.MainActivity;
import com.ixlalor.mobile.android.sharebox.model.bean.Album;
import com.ixlalor.mobile.android.sharebox.model.bean.AlbumItemsByMonth;
import com.ixlalor.mobile.android.sharebox.model.bean.Item;

import org.junit.Test;

import java.awt.Color;
import java.text.SimpleDateFormat;
import java.util.TimeZone;

public class GalleryTest extends MediaTestCase {

    @Test
    public void galleryTabListsAlbumsThenTheAlbumPhotosWithTheirThumbnails() throws Exception {
        server.store.putFile("Holidays/beach.jpg", jpeg(Color.BLUE));
        server.store.putFile("Holidays/sun.jpg", jpeg(Color.YELLOW));
        server.store.putFile("Docs/notes.txt", "not a photo");
        final GridView grid = openGallery(openHome());
        // The text file is not an image, so only Holidays counts as an album; the instanceof check
        // waits until albums, not other entry types, fill the grid.
        waitUntil(() -> grid.getAdapter().getCount() == 1 && grid.getAdapter().getItem(0) instanceof Album);
        final Album album = (Album) grid.getAdapter().getItem(0);
        assertEquals("Holidays", album.name);
        assertEquals(2, album.imageCount.intValue());

        shadowOf(grid).performItemClick(0);
        waitUntil(() -> grid.getAdapter().getCount() == 2 && grid.getAdapter().getItem(0) instanceof Item);
        final Item photo = (Item) grid.getAdapter().getItem(0);
        waitUntil(() -> app.getPathService().getPrivateCacheItemMediumThumbnailFile(photo).length() > 0);
    }

    @Test
    public void sortByPhotoDateGroupsThePhotosByMonth() throws Exception {
        server.store.putFile("Holidays/beach.jpg", jpeg(Color.BLUE));
        server.store.putFile("Camera/cat.jpg", jpeg(Color.GRAY));
        final MainActivity main = openHome();
        final GridView grid = openGallery(main);
        waitUntil(() -> grid.getAdapter().getCount() == 2);

        shadowOf(main).clickMenuItem(R.id.menu_sort_photo_date);
        waitUntil(() -> grid.getAdapter().getCount() == 1 && grid.getAdapter().getItem(0) instanceof AlbumItemsByMonth);
        final AlbumItemsByMonth month = (AlbumItemsByMonth) grid.getAdapter().getItem(0);
        // The expected month is the root's modification date formatted as yyyyMM in UTC; a
        // different zone could move a date near midnight on a month's last day into the next
        // month.
        final SimpleDateFormat yyyyMM = new SimpleDateFormat("yyyyMM");
        yyyyMM.setTimeZone(TimeZone.getTimeZone("UTC"));
        assertEquals(yyyyMM.format(server.store.root().modificationDate), month.date);
        assertEquals(2, month.items.size());
        // The stored sort type must read DATE, so the choice outlives this grid.
        assertEquals("DATE", app.preferencesService.albumSortType());
    }
}
