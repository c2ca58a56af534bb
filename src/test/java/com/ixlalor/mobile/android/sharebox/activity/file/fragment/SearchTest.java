/*
 * Checks that a search query lists matching files from nested folders, not only from the folder
 * shown: the match sits two levels below the root, and the list must hold exactly that one row.
 * The last assertion reads the query back from a freshly looked-up menu item, so the search view
 * must have kept its text.
 */
package com.ixlalor.mobile.android.sharebox.activity.file.fragment;

import static org.junit.Assert.assertEquals;

import android.view.MenuItem;
import android.widget.ListView;

import androidx.appcompat.widget.SearchView;

import com.ixlalor.mobile.android.sharebox.R;
import com.ixlalor.mobile.android.sharebox.activity.main.MainActivity;

import org.junit.Test;

public class SearchTest extends FilesTestCase {

    @Test
    public void searchListsTheMatchingFilesOfEveryFolder() throws Exception {
        server.store.putFile("Docs/2023/report.pdf", "x");
        server.store.putFile("notes.txt", "y");
        final MainActivity main = openHome();
        // Waiting for notes.txt before searching lets the first listing load, so the later count
        // reflects the search and not a half-loaded folder.
        waitForRow(main, "notes.txt");

        final MenuItem search = actionBarMenu(main).findItem(R.id.menu_search);
        search.expandActionView();
        ((SearchView) search.getActionView()).setQuery("report", true);

        waitForRow(main, "report.pdf");
        assertEquals(1, ((ListView) main.findViewById(R.id.listViewItems)).getAdapter().getCount());
        assertEquals("report", ((SearchView) actionBarMenu(main).findItem(R.id.menu_search).getActionView()).getQuery().toString());
    }
}
