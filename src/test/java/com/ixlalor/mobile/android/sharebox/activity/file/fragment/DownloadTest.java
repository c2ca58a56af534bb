/*
 * Downloading a file from the selection menu must write its content to the app's folder inside the
 * public Downloads directory.
 */
package com.ixlalor.mobile.android.sharebox.activity.file.fragment;

import static org.junit.Assert.assertEquals;

import android.os.Environment;

import com.ixlalor.mobile.android.sharebox.R;
import com.ixlalor.mobile.android.sharebox.activity.main.MainActivity;

import org.junit.Test;

import java.io.File;
import java.nio.file.Files;

public class DownloadTest extends FilesTestCase {

    @Test
    public void downloadedFileLandsInThePublicDownloads() throws Exception {
        // The download goes through FileTransferService, so the service is run and bound before
        // any screen opens.
        runTransferService();
        server.store.putFile("notes.txt", "hello");
        final MainActivity main = openHome();
        selectAndDo(main, "notes.txt", R.id.menu_download);

        final File target = new File(new File(Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_DOWNLOADS), main.getString(R.string.APP_NAME)), "notes.txt");
        // 5 is the length of "hello"; the test waits for the whole file before it reads the
        // content.
        waitUntil(() -> target.length() == 5);
        assertEquals("hello", Files.readString(target.toPath()));
    }
}
