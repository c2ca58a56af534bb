/*
 * Checks the versions list: the same name is put three times, and VersionsActivity, started from
 * the intent the menu action requested, must list two entries. With three writes, a count of two
 * matches the earlier versions alone, leaving out the current content.
 */
package com.ixlalor.mobile.android.sharebox.activity.file.fragment;

import static org.junit.Assert.assertEquals;

import android.widget.ListView;

import com.ixlalor.mobile.android.sharebox.R;
import com.ixlalor.mobile.android.sharebox.activity.file.version.VersionsActivity;
import com.ixlalor.mobile.android.sharebox.activity.main.MainActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

public class VersionsTest extends FilesTestCase {

    @Test
    public void earlierVersionsOfTheFileAreListed() throws Exception {
        server.store.putFile("notes.txt", "one");
        server.store.putFile("notes.txt", "two");
        server.store.putFile("notes.txt", "three");
        final MainActivity main = openHome();
        selectAndDo(main, "notes.txt", R.id.menu_versions);

        final ShadowActivity.IntentForResult request = lastRequest(main);
        assertEquals(VersionsActivity.class.getName(), request.intent.getComponent().getClassName());
        final VersionsActivity versions = start(VersionsActivity.class, request.intent);
        final ListView list = versions.findViewById(R.id.listViewVersions);
        // The adapter may be unset until the versions load, so the null check keeps the wait from
        // throwing.
        waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
    }
}
