/*
 * Uploads photos from the device gallery into the folder shown on the home screen. chooseInGallery
 * grants the storage and media-location permissions, puts one photo into the CameraRoll provider
 * registered under the MediaStore authority, opens the add media menu and plays the started
 * BrowserMediaActivity through to its result. Depending on wholeAlbum, it either ticks the album's
 * checkbox or opens the album and picks its photo, then confirms. The tests check that the photo
 * lands in the root with its bytes, that a size limit smaller than the content blocks it with a
 * dialog, and that an album choice creates a Camera folder holding the photo.
 */
package com.ixlalor.mobile.android.sharebox.activity.file.fragment;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.provider.MediaStore;
import android.widget.GridView;

import com.ixlalor.mobile.android.sharebox.R;
import com.ixlalor.mobile.android.sharebox.activity.browser.BrowserMediaActivity;
import com.ixlalor.mobile.android.sharebox.CameraRoll;
import com.ixlalor.mobile.android.sharebox.activity.main.MainActivity;
import com.ixlalor.mobile.android.sharebox.service.localgallery.LocalGalleryItem;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;


public class UploadTest extends FilesTestCase {

    @Test
    public void photoChosenInTheGalleryIsUploadedToTheFolderShown() throws Exception {
        runTransferService();
        final MainActivity main = openHome();
        chooseInGallery(main, "holiday.jpg", "sunny", false);
        waitUntil(() -> server.store.children(server.store.root()).stream()
                .anyMatch(e -> e.name.equals("holiday.jpg") && "sunny".equals(new String(e.data))));
        waitForRow(main, "holiday.jpg");
    }

    @Test
    public void fileOverTheAccountLimitIsRefused() throws Exception {
        runTransferService();
        // A limit of 4 is below the 5 bytes of "sunny", so the file must be refused before
        // anything reaches the store.
        server.store.account.defaultMaxFileSize = 4;
        final MainActivity main = openHome();
        chooseInGallery(main, "holiday.jpg", "sunny", false);
        // dialogMessage is read right after choosing, with no wait, so the refusal must already be
        // shown once the result is handed back.
        assertTrue(dialogMessage().startsWith(main.getString(R.string.TOO_LARGE_FILE)));
        assertFalse(server.store.children(server.store.root()).stream().anyMatch(e -> e.name.equals("holiday.jpg")));
    }

    @Test
    public void albumChosenInTheGalleryBecomesAFolder() throws Exception {
        runTransferService();
        final MainActivity main = openHome();
        chooseInGallery(main, "holiday.jpg", "sunny", true);
        // The check needs a directory named Camera at the root whose own children include the
        // photo, not just a photo somewhere in the store.
        waitUntil(() -> server.store.children(server.store.root()).stream().anyMatch(folder -> folder.isDir
                && folder.name.equals("Camera")
                && server.store.children(folder).stream().anyMatch(e -> e.name.equals("holiday.jpg"))));
    }

    /**
     * Picks a photo of the device's gallery, or its whole album, through the add media menu of
     * the files section.
     */
    private void chooseInGallery(final MainActivity main, final String name, final String content,
            final boolean wholeAlbum) throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_MEDIA_LOCATION);
        Robolectric.setupContentProvider(CameraRoll.class, MediaStore.AUTHORITY).take(name, content.getBytes());
        menu(main, R.id.menu_add_media);

        final ShadowActivity.IntentForResult request = lastRequest(main);
        final BrowserMediaActivity browser = start(BrowserMediaActivity.class, request.intent);
        final GridView grid = browser.findViewById(R.id.grid);
        // The grid first shows albums; with one photo in the provider it has exactly one cell.
        waitUntil(() -> grid.getChildCount() == 1);
        if (wholeAlbum) {
            grid.getChildAt(0).findViewById(R.id.checkBoxSelect).performClick();
        } else {
            // The first click opens the album, the instanceof check proves the grid now lists
            // photos, and the second click picks the photo at position 0.
            grid.performItemClick(null, 0, 0);
            assertTrue(grid.getAdapter().getItem(0) instanceof LocalGalleryItem);
            grid.performItemClick(null, 0, 0);
        }
        done(browser);
        returnResult(main, request.intent, browser);
    }
}
