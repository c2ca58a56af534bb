/*
 * Marking a file for sync keeps a copy of it in the app's private cache, and the file then shows
 * in the favorites tab.
 */
package com.ixlalor.mobile.android.sharebox.activity.file.fragment;

import android.os.Environment;

import com.ixlalor.mobile.android.sharebox.R;
import com.ixlalor.mobile.android.sharebox.activity.favorite.FavoritePhoneFragment;
import com.ixlalor.mobile.android.sharebox.activity.main.MainActivity;
import com.ixlalor.mobile.android.sharebox.model.bean.Item;
import com.ixlalor.mobile.android.sharebox.service.android.SyncItemsService;

import org.junit.Test;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;

import stubserver.Store;

public class FavoritesTest extends FilesTestCase {

    @Test
    public void favoriteFileIsKeptOnTheDeviceAndListedInFavorites() throws Exception {
        // Registers stats for the data directory's file system with 1000 blocks, all free and
        // available, so the device reports room for the copy.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 1000, 1000, 1000);
        final Store.Entry file = server.store.putFile("notes.txt", "hello");
        final MainActivity main = openHome();
        selectAndDo(main, "notes.txt", R.id.menu_sync);

        // The sync menu entry starts SyncItemsService; the test runs it here so the copy is made.
        runStartedService(SyncItemsService.class);

        final Item item = app.getModelDatabaseService().getItemById(file.id);
        final File cached = app.getPathService().getPrivateCacheItemFile(item);
        // 5 is the byte length of "hello", so the cached copy is complete.
        waitUntil(() -> cached.length() == 5);

        click(main, R.id.tab_favorite);
        // The tab switch replaces the files fragment, so the test waits for the favorites fragment
        // before looking for the row.
        waitUntil(() -> files(main) instanceof FavoritePhoneFragment);
        waitForRow(main, "notes.txt");
    }
}
