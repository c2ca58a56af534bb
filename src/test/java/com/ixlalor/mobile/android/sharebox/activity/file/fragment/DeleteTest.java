/*
 * Deleting a file through the selection menu and confirming it shows the bin message, sets the
 * server entry's inBin flag and removes the file's row.
 */
package com.ixlalor.mobile.android.sharebox.activity.file.fragment;

import static org.junit.Assert.assertEquals;

import android.widget.ListView;

import com.ixlalor.mobile.android.sharebox.R;
import com.ixlalor.mobile.android.sharebox.activity.main.MainActivity;

import org.junit.Test;

import stubserver.Store;

public class DeleteTest extends FilesTestCase {

    @Test
    public void deletedFileGoesToTheBin() throws Exception {
        final Store.Entry file = server.store.putFile("notes.txt", "hello");
        final MainActivity main = openHome();
        selectAndDo(main, "notes.txt", R.id.menu_delete);
        confirm();
        waitForText(main, main.getString(R.string.ELEMENT_IN_TRASH, main.getString(R.string.APP_NAME)));
        assertEquals(true, file.inBin);
        // -1 from position means no row of that name is left in the list.
        assertEquals(-1, position(main.findViewById(R.id.listViewItems), "notes.txt"));
    }
}
