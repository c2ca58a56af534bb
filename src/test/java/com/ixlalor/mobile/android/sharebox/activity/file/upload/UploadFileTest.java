/*
 * Covers files handed to UploadFileActivity by other apps through share intents. The share helper
 * wraps a FileProvider content URI in an ACTION_SEND intent, and the first test checks that the
 * package manager resolves that intent to UploadFileActivity. After a destination is chosen and
 * confirmed, the activity finishes, and the PrepareUploadService intent it started must be run by
 * hand before the upload reaches the store. The second test sends three URIs, one for a file never
 * written, and expects only the two readable files, both named photo.jpg, to arrive. The third
 * starts the activity without openHome and expects a toast and the disconnected home screen.
 */
package com.ixlalor.mobile.android.sharebox.activity.file.upload;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.widget.ListView;

import androidx.core.content.FileProvider;

import com.ixlalor.mobile.android.sharebox.R;
import com.ixlalor.mobile.android.sharebox.activity.file.fragment.FilesTestCase;
import com.ixlalor.mobile.android.sharebox.activity.login.DisconnectedHomeActivity;
import com.ixlalor.mobile.android.sharebox.service.PrepareUploadService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Set;
import java.util.stream.Collectors;

import stubserver.Store;

public class UploadFileTest extends FilesTestCase {

    @Test
    public void fileSharedByAnotherAppIsUploadedToTheChosenFolder() throws Exception {
        runTransferService();
        final Store.Entry docs = server.store.createFolder(server.store.root(), "Docs");
        final File letter = new File(Environment.getExternalStorageDirectory(), "Documents/letter.txt");
        // mkdirs is needed because Files.writeString does not create missing parent directories.
        letter.getParentFile().mkdirs();
        Files.writeString(letter.toPath(), "dear");
        // The third test does not call openHome, and it is the one that expects the sign-in prompt
        // instead of an upload.
        openHome();

        final Intent send = share(letter);
        assertEquals(UploadFileActivity.class.getName(),
                app.getPackageManager().resolveActivity(send, PackageManager.MATCH_DEFAULT_ONLY).activityInfo.name);
        final UploadFileActivity upload = start(UploadFileActivity.class, send);

        final ListView folders = upload.findViewById(R.id.listViewItems);
        waitUntil(() -> position(folders, "Docs") >= 0);
        folders.performItemClick(null, position(folders, "Docs"), 0);
        waitForText(upload, upload.getString(R.string.ADD_INTO, "Docs"));
        // The done button lives in the custom action bar view, so it is found there rather than
        // through the options menu.
        upload.getSupportActionBar().getCustomView().findViewById(R.id.actionbar_done).performClick();
        // The file is copied off the main thread, so the tap returns before the screen closes.
        assertFalse(upload.isFinishing());
        waitUntil(upload::isFinishing);

        // Robolectric records started services without running them, so the test builds the
        // IntentService from the recorded intent and runs handleIntent synchronously.
        Robolectric.buildIntentService(PrepareUploadService.class, waitForStartedService(PrepareUploadService.class))
                .create().handleIntent();
        waitUntil(() -> server.store.children(docs).stream()
                .anyMatch(e -> e.name.equals("letter.txt") && "dear".equals(new String(e.data))));
    }

    @Test
    public void sharedFilesOfTheSameNameAreBothUploadedAndOneThatCannotBeReadIsLeftOut() throws Exception {
        runTransferService();
        final File first = new File(Environment.getExternalStorageDirectory(), "DCIM/photo.jpg");
        final File second = new File(Environment.getExternalStorageDirectory(), "Pictures/photo.jpg");
        first.getParentFile().mkdirs();
        second.getParentFile().mkdirs();
        Files.writeString(first.toPath(), "first");
        Files.writeString(second.toPath(), "second");
        openHome();

        final ArrayList<Uri> uris = new ArrayList<>();
        // gone.jpg is never written, so its URI points at a missing file that must be dropped
        // while the other two still upload.
        for (final File file : new File[] {first, new File(first.getParentFile(), "gone.jpg"), second}) {
            uris.add(uri(file));
        }
        final UploadFileActivity upload = start(UploadFileActivity.class,
                new Intent(Intent.ACTION_SEND_MULTIPLE).setType("image/jpeg").putExtra(Intent.EXTRA_STREAM, uris));
        // No folder is picked here, so the destination shown is the root folder's name.
        waitForText(upload, upload.getString(R.string.ADD_INTO, app.getString(R.string.ROOT_FOLDER_NAME)));
        done(upload);
        waitUntil(upload::isFinishing);

        Robolectric.buildIntentService(PrepareUploadService.class, waitForStartedService(PrepareUploadService.class))
                .create().handleIntent();
        // Two children, not three: the unreadable file is left out, and the two photo.jpg files
        // must not overwrite each other, which the set of contents below confirms.
        waitUntil(() -> server.store.children(server.store.root()).size() == 2);
        assertEquals(Set.of("first", "second"), server.store.children(server.store.root()).stream()
                .map(e -> new String(e.data)).collect(Collectors.toSet()));
    }

    @Test
    public void sharingBeforeSigningInLeadsToTheLogin() throws Exception {
        final File letter = new File(Environment.getExternalStorageDirectory(), "letter.txt");
        Files.writeString(letter.toPath(), "dear");
        final UploadFileActivity upload = start(UploadFileActivity.class, share(letter));
        // The toast is read without waiting, so it must already be shown by the time start
        // returns.
        assertEquals(upload.getString(R.string.YOU_MUST_CONNECT), ShadowToast.getTextOfLatestToast());
        assertEquals(DisconnectedHomeActivity.class.getName(),
                shadowOf(upload).getNextStartedActivity().getComponent().getClassName());
    }

    /** What another app sends through the share sheet for a file of its own. */
    private Intent share(final File file) {
        return new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_STREAM, uri(file));
    }

    /** The content URI that the app's FileProvider gives the file. */
    private Uri uri(final File file) {
        // The authority must match the one declared for the app's FileProvider, or getUriForFile
        // throws instead of returning a URI.
        return FileProvider.getUriForFile(app, "com.ixlalor.sosphotos.FileProvider", file);
    }
}
