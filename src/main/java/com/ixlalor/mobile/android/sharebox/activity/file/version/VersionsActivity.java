/*
 * Hosts VersionsFragment, passing it the Item received in the intent under EXTRA_ITEM.
 */
package com.ixlalor.mobile.android.sharebox.activity.file.version;

import android.os.Bundle;

import com.ixlalor.mobile.android.sharebox.activity.FragmentWrapperActivity;
import com.ixlalor.mobile.android.sharebox.model.bean.Item;

public class VersionsActivity extends FragmentWrapperActivity<VersionsFragment> {

    /** Result code set when the item itself has been deleted. */
    public static final int RESULT_ITEM_DELETED = RESULT_FIRST_USER + 1;

    public static final String EXTRA_ITEM = "EXTRA_ITEM";

    private Item mItem;

    public VersionsActivity() {
        super(VersionsFragment.class, true, false);
    }

    /**
     * Extract the intent provided extra information.
     */
    private void injectExtras() {
        Bundle extras = getIntent().getExtras();
        // Without extras mItem stays null, and that null item is still placed in the fragment's
        // arguments.
        if (extras == null) {
            return;
        }
        mItem = extras.getParcelable(EXTRA_ITEM);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        injectExtras();

        final Bundle bundle = new Bundle();
        bundle.putParcelable(VersionsFragment.BUNDLE_KEY_ITEM, mItem);
        setupFragment(bundle);
    }
}
