/*
 * Renames a file through the row's rename action and the dialog answer, then waits both for the
 * new row in the list and for the store entry's name to change, which relies on that entry object
 * being updated in place.
 */
package com.ixlalor.mobile.android.sharebox.activity.file.fragment;

import com.ixlalor.mobile.android.sharebox.R;
import com.ixlalor.mobile.android.sharebox.activity.main.MainActivity;

import org.junit.Test;

import stubserver.Store;

public class RenameTest extends FilesTestCase {

    @Test
    public void renamedFileIsRenamedOnTheServerAndListed() throws Exception {
        final Store.Entry file = server.store.putFile("notes.txt", "hello");
        final MainActivity main = openHome();
        selectAndDo(main, "notes.txt", R.id.menu_rename);
        answerDialog("todo.txt");
        waitForRow(main, "todo.txt");
        waitUntil(() -> "todo.txt".equals(file.name));
    }
}
