/*
 * Puts a file and a folder at the server's root and checks that both show in the home screen's
 * list, with the folder's row marked as a directory.
 */
package com.ixlalor.mobile.android.sharebox.activity.file;

import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import com.ixlalor.mobile.android.sharebox.R;
import com.ixlalor.mobile.android.sharebox.activity.file.fragment.FilesTestCase;
import com.ixlalor.mobile.android.sharebox.activity.main.MainActivity;
import com.ixlalor.mobile.android.sharebox.model.bean.Item;

import org.junit.Test;

public class BrowseTest extends FilesTestCase {

    @Test
    public void homeListsTheRootFolderFromTheServer() throws Exception {
        server.store.putFile("notes.txt", "hello");
        server.store.createFolder(server.store.root(), "Photos");
        final MainActivity main = openHome();
        final ListView list = main.findViewById(R.id.listViewItems);
        // waitForRow returns the row's position, which is used here to read that row's item from
        // the adapter.
        assertTrue(((Item) list.getAdapter().getItem(waitForRow(main, "Photos"))).isDir);
        waitForRow(main, "notes.txt");
    }
}
