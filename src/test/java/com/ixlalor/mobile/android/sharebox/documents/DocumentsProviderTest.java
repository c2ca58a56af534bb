/*
 * Uses the app's documents provider through a ContentResolver, the way a system file picker would.
 * It lists the roots, lists the root's children, and reads a file. It then checks that setting a
 * PIN code leaves no roots.
 */
package com.ixlalor.mobile.android.sharebox.documents;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.DocumentsContract;
import android.provider.DocumentsContract.Document;
import android.provider.DocumentsContract.Root;

import com.ixlalor.mobile.android.sharebox.ShareBoxTestCase;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;

public class DocumentsProviderTest extends ShareBoxTestCase {

    /**
     * This authority must match the provider's manifest entry, which is resolved below.
     */
    private static final String AUTHORITY = "com.ixlalor.sosphotos.documents";

    @Test
    public void filePickerListsAndReadsTheUsersFiles() throws Exception {
        server.store.putFile("report.txt", "quarterly".getBytes(StandardCharsets.UTF_8));
        openHome();
        // Registered as the manifest declares it.
        Robolectric.buildContentProvider(ShareBoxDocumentsProvider.class)
                .create(app.getPackageManager().resolveContentProvider(AUTHORITY, 0));
        final ContentResolver resolver = app.getContentResolver();

        final String rootDocument;
        // The Bundle cast selects the query overload that takes query arguments and a cancellation
        // signal.
        try (Cursor roots = resolver.query(DocumentsContract.buildRootsUri(AUTHORITY), null, (Bundle) null, null)) {
            // moveToFirst returns false when the provider offers no root.
            assertTrue(roots.moveToFirst());
            rootDocument = roots.getString(roots.getColumnIndexOrThrow(Root.COLUMN_DOCUMENT_ID));
        }
        // Stays null when no child has the display name report.txt.
        String fileDocument = null;
        try (Cursor children = resolver.query(DocumentsContract.buildChildDocumentsUri(AUTHORITY, rootDocument),
                null, (Bundle) null, null)) {
            // Every child is scanned. If several children have the same name, the last one wins.
            while (children.moveToNext()) {
                if ("report.txt".equals(children.getString(children.getColumnIndexOrThrow(Document.COLUMN_DISPLAY_NAME)))) {
                    fileDocument = children.getString(children.getColumnIndexOrThrow(Document.COLUMN_DOCUMENT_ID));
                }
            }
        }
        final Uri file = DocumentsContract.buildDocumentUri(AUTHORITY, fileDocument);
        // Opening the document URI makes the provider serve the file's contents.
        try (InputStream in = resolver.openInputStream(file)) {
            assertEquals("quarterly", new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }

        // A PIN code hides the files until the app is unlocked.
        app.preferencesService.setPinCode("1234");
        try (Cursor roots = resolver.query(DocumentsContract.buildRootsUri(AUTHORITY), null, (Bundle) null, null)) {
            // The same roots query now returns an empty cursor.
            assertEquals(0, roots.getCount());
        }
    }
}
