package com.ixlalor.mobile.android.sharebox.activity.share;

import android.widget.GridView;

import com.ixlalor.mobile.android.sharebox.R;
import com.ixlalor.mobile.android.sharebox.ShareBoxTestCase;
import com.ixlalor.mobile.android.sharebox.activity.main.MainActivity;

/** What the tests of the shares tab have in common: the tab, opened on the home screen. */
public abstract class ShareTestCase extends ShareBoxTestCase {

    protected MainActivity main;

    /** Opens the home screen on the shares tab; returns its grid once it shows this many shares. */
    protected GridView openShares(final int count) throws Exception {
        main = openHome();
        click(main, R.id.tab_share);
        waitUntil(() -> main.findViewById(R.id.gridViewShares) != null);
        final GridView grid = main.findViewById(R.id.gridViewShares);
        waitUntil(() -> grid.getChildCount() == count);
        return grid;
    }
}
