/*
 * Hosts a FillContactFragment and hands it the recipient list passed in the launching intent.
 * onCreate reads the extra, sets the layout, resizes the window as a popup on non-phone devices,
 * then adds or reattaches the fragment. Back presses go to the fragment first, and the home button
 * finishes the activity.
 */
package com.ixlalor.mobile.android.sharebox.activity.share;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.ixlalor.mobile.android.sharebox.R;
import com.ixlalor.mobile.android.sharebox.activity.ext.BaseShareboxActivity;
import com.ixlalor.mobile.android.sharebox.activity.share.fragment.FillContactFragment;
import com.ixlalor.mobile.android.sharebox.model.bean.ShareRecipient;
import com.ixlalor.mobile.android.sharebox.utils.UIUtils;

import java.util.ArrayList;

public class FillContactActivity extends BaseShareboxActivity {

    public static final String EXTRA_RECIPIENTS_TO_FILL = "EXTRA_RECIPIENTS_TO_FILL";

    private ArrayList<ShareRecipient> mRecipientsToFill;
    private FillContactFragment mFragment;

    private void injectExtras() {
        final Bundle extras = getIntent().getExtras();
        if (extras == null) {
            return;
        }
        // Left null when the intent has no extras, and that null is still passed to the fragment
        // as its argument.
        mRecipientsToFill = extras.getParcelableArrayList(EXTRA_RECIPIENTS_TO_FILL);
    }

    @Override
    public void onBackPressed() {
        // The fragment answers first: true means it consumed the press and the activity stays
        // open.
        if (mFragment.onBackPressed()) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        injectExtras();
        setContentView(R.layout.activity_fill_contact);

        if (!UIUtils.isPhoneDevice(this)) {
            UIUtils.resizePopupWindow(getWindow(), getApplicationContext());
        }

        setupFragment();
    }

    void onMenuHome() {
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        if (super.onOptionsItemSelected(item)) {
            return true;
        }

        switch (item.getItemId()) {
        case android.R.id.home:
            onMenuHome();
            return true;
        }
        return false;
    }

    void setupFragment() {
        final FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        // Because the fragment is retained, after a configuration change it is found by its tag
        // and reattached with its state, and the arguments are only built when it is created for
        // the first time.
        mFragment = (FillContactFragment) getSupportFragmentManager().findFragmentByTag("fillcontact");

        if (mFragment == null) {
            final Bundle args = new Bundle();
            // The fragment argument key differs from the intent extra key
            // EXTRA_RECIPIENTS_TO_FILL.
            args.putParcelableArrayList("ARG_RECIPIENTS_TO_FILL", mRecipientsToFill);
            mFragment = (FillContactFragment) Fragment.instantiate(this, FillContactFragment.class.getName(), args);
            mFragment.setRetainInstance(true);
            ft.add(android.R.id.content, mFragment, "fillcontact");
        } else {
            ft.attach(mFragment);
        }

        ft.commit();
    }
}
