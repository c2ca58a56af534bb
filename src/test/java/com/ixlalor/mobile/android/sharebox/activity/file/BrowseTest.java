package com.ixlalor.mobile.android.sharebox.activity.file;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import com.ixlalor.mobile.android.sharebox.R;
import com.ixlalor.mobile.android.sharebox.ShareBoxTestCase;
import com.ixlalor.mobile.android.sharebox.activity.main.MainActivity;
import com.ixlalor.mobile.android.sharebox.model.bean.Item;

import org.junit.Test;

import java.nio.charset.StandardCharsets;

public class BrowseTest extends ShareBoxTestCase {

    @Test
    public void homeListsTheRootFolderFromTheServer() throws Exception {
        server.store.putFile("notes.txt", "hello".getBytes(StandardCharsets.UTF_8));
        server.store.createFolder(server.store.root(), "Photos");
        final MainActivity main = openHome();
        final ListView list = main.findViewById(R.id.listViewItems);
        waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() >= 2);
        boolean sawFolder = false;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            final Object row = list.getAdapter().getItem(i);
            if (row instanceof Item && "Photos".equals(((Item) row).name)) {
                sawFolder = ((Item) row).isDir;
            }
        }
        assertTrue(sawFolder);
    }
}
