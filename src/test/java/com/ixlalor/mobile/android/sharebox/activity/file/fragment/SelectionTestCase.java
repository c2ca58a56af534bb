package com.ixlalor.mobile.android.sharebox.activity.file.fragment;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.ListView;

import com.ixlalor.mobile.android.sharebox.R;
import com.ixlalor.mobile.android.sharebox.activity.main.MainActivity;
import com.ixlalor.mobile.android.sharebox.activity.share.ShareTestCase;
import com.ixlalor.mobile.android.sharebox.model.bean.Item;

/** Opens the home screen, selects a row by a long press and picks an action of the selection menu. */
abstract class SelectionTestCase extends ShareTestCase {

    protected MainActivity main;

    protected void selectAndChoose(final String name, final int menuId) throws Exception {
        if (main == null) {
            main = openHome();
        }
        final ListView list = main.findViewById(R.id.listViewItems);
        waitUntil(() -> position(list, name) >= 0);
        final int position = position(list, name);
        list.getOnItemLongClickListener().onItemLongClick(list,
                list.getChildAt(position - list.getFirstVisiblePosition()), position, list.getItemIdAtPosition(position));
        shadowOf(Looper.getMainLooper()).idle();
        final FileFragment files = (FileFragment) main.getSupportFragmentManager().findFragmentById(R.id.fragments);
        assertNotNull(files.mSelectionActionMode);
        files.mSelectionActionMode.getMenu().performIdentifierAction(menuId, 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static int position(final ListView list, final String name) {
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            final Object row = list.getAdapter().getItem(i);
            if (row instanceof Item && name.equals(((Item) row).name)) {
                return i;
            }
        }
        return -1;
    }
}
