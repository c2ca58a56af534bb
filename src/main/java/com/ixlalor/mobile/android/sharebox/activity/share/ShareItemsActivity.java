/*
 * Shows a read-only list of the items of a Share passed as a parcelable in EXTRA_SHARE, sorted by
 * name. Without that extra the activity finishes at once and never sets a layout. Otherwise it
 * sizes itself as a popup on non-phone devices, binds the list view, enables up navigation in the
 * action bar and fills the list. Each pause and resume is reported to the application.
 */
package com.ixlalor.mobile.android.sharebox.activity.share;

import android.os.Bundle;
import android.view.MenuItem;
import android.widget.ListView;

import com.ixlalor.mobile.android.sharebox.R;
import com.ixlalor.mobile.android.sharebox.ShareBoxApplication;
import com.ixlalor.mobile.android.sharebox.activity.ext.BaseSherlockActivity;
import com.ixlalor.mobile.android.sharebox.adapter.SimpleItemsAdapter;
import com.ixlalor.mobile.android.sharebox.model.bean.Share;
import com.ixlalor.mobile.android.sharebox.model.utils.ItemUtils;
import com.ixlalor.mobile.android.sharebox.utils.UIUtils;

public class ShareItemsActivity extends BaseSherlockActivity {

    public static final String EXTRA_SHARE = "EXTRA_SHARE";

    private Share mShare;
    private ListView mListViewItems;

    private void bindViews() {
        mListViewItems = (ListView) findView(R.id.listViewItems);
    }

    private void initializeActionBar() {
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.SHARE_ELEMENTS);
    }

    private void initializeListViewItems() {
        final SimpleItemsAdapter simpleItemsAdapter = new SimpleItemsAdapter(this) {
            @Override
            public boolean isEnabled(final int position) {
                // Every row is disabled, so the list only displays items and no row can be clicked
                // or selected.
                return false;
            }
        };
        mListViewItems.setAdapter(simpleItemsAdapter);

        // The items are sorted by name before they are given to the adapter, so rows appear in
        // that order.
        ItemUtils.sortByName(mShare.items);
        simpleItemsAdapter.populate(mShare.items);
    }

    private void injectExtras() {
        final Bundle extras = getIntent().getExtras();
        if (extras == null) {
            return;
        }

        if (extras.containsKey(EXTRA_SHARE)) {
            // When the key is absent, mShare stays null and onCreate finishes the activity.
            mShare = extras.getParcelable(EXTRA_SHARE);
        }
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        injectExtras();

        if (mShare == null) {
            finish();
            return;
        } else {
            // The window is resized before the layout is set.
            if (!UIUtils.isPhoneDevice(this)) {
                UIUtils.resizePopupWindow(getWindow(), getApplicationContext());
            }
            setContentView(R.layout.activity_share_items);
            // Must run before initializeListViewItems, which sets the adapter on mListViewItems.
            bindViews();

            initializeActionBar();
            initializeListViewItems();
        }
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        if (super.onOptionsItemSelected(item)) {
            return true;
        }

        switch (item.getItemId()) {
        case android.R.id.home:
            // The home (up) button closes this screen instead of navigating to a parent activity.
            finish();
            return true;
        }
        return false;
    }

    @Override
    protected void onPause() {
        // Each pause is reported, matching the resume report in onResume, which passes this
        // activity to the application.
        super.onPause();
        ((ShareBoxApplication) getApplication()).notifyActivityPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        ((ShareBoxApplication) getApplication()).notifyActivityResume(this);
    }
}
