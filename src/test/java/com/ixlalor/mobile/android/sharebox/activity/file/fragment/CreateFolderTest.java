/*
 * Creating a folder from the menu dialog makes exactly one folder on the server and lists it. A
 * name that differs from an existing folder only in case is refused with the already-used message.
 */
package com.ixlalor.mobile.android.sharebox.activity.file.fragment;

import static org.junit.Assert.assertEquals;

import com.ixlalor.mobile.android.sharebox.R;
import com.ixlalor.mobile.android.sharebox.activity.main.MainActivity;

import org.junit.Test;

public class CreateFolderTest extends FilesTestCase {

    @Test
    public void newFolderIsCreatedOnTheServerAndListed() throws Exception {
        final MainActivity main = openHome();
        menu(main, R.id.menu_create_folder);
        answerDialog("Holidays");
        waitForRow(main, "Holidays");
        assertEquals(1, server.store.children(server.store.root()).stream()
                .filter(e -> e.isDir && e.name.equals("Holidays")).count());
    }

    @Test
    public void nameOfAnExistingItemIsRefused() throws Exception {
        server.store.createFolder(server.store.root(), "Photos");
        final MainActivity main = openHome();
        waitForRow(main, "Photos");
        menu(main, R.id.menu_create_folder);
        // "photos" against the existing "Photos": the name is refused even though the case
        // differs.
        answerDialog("photos");
        waitForText(main, main.getString(R.string.ITEM_NAME_ALREADY_USED));
        // The refusal leaves the server's root with its single folder.
        assertEquals(1, server.store.children(server.store.root()).size());
    }
}
