package com.ixlalor.mobile.android.sharebox.activity.file.fragment;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Environment;
import android.widget.ListView;

import com.ixlalor.mobile.android.sharebox.R;
import com.ixlalor.mobile.android.sharebox.activity.browser.BrowserMediaActivity;
import com.ixlalor.mobile.android.sharebox.activity.main.MainActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.nio.file.Files;

public class UploadTest extends FileJobTestCase {

    @Test
    public void fileChosenOnTheDeviceIsUploadedToTheFolderShown() throws Exception {
        runTransferService();
        final MainActivity main = openHome();
        chooseOnDevice(main, "holiday.txt", "sunny");
        waitUntil(() -> server.store.children(server.store.root()).stream()
                .anyMatch(e -> e.name.equals("holiday.txt") && "sunny".equals(new String(e.data))));
        waitForRow(main, "holiday.txt");
    }

    @Test
    public void fileOverTheAccountLimitIsRefused() throws Exception {
        runTransferService();
        server.store.account.defaultMaxFileSize = 4;
        final MainActivity main = openHome();
        chooseOnDevice(main, "holiday.txt", "sunny");
        assertTrue(dialogMessage().startsWith(main.getString(R.string.TOO_LARGE_FILE)));
        assertFalse(server.store.children(server.store.root()).stream().anyMatch(e -> e.name.equals("holiday.txt")));
    }

    /** Picks a file of the device's storage through the add media menu of the files section. */
    private void chooseOnDevice(final MainActivity main, final String name, final String content) throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_MEDIA_LOCATION);
        Files.writeString(new File(Environment.getExternalStorageDirectory(), name).toPath(), content);
        menu(main, R.id.menu_add_media);

        final ShadowActivity.IntentForResult request = lastRequest(main);
        final BrowserMediaActivity browser = start(BrowserMediaActivity.class, request.intent);
        final ListView files = browser.findViewById(R.id.files);
        waitUntil(() -> fileRow(files, name) >= 0);
        files.performItemClick(null, fileRow(files, name), 0);
        done(browser);
        returnResult(main, request.intent, browser);
    }

    private static int fileRow(final ListView list, final String name) {
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            if (name.equals(((File) list.getAdapter().getItem(i)).getName())) {
                return i;
            }
        }
        return -1;
    }
}
