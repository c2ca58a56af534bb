/*
 * Hosts one settings fragment, whose class and default title a subclass passes to the constructor,
 * in a screen with an up arrow in the action bar. onCreate reads optional fragment arguments and a
 * title from the intent extras, sets up the action bar, inflates the layout and then attaches the
 * fragment. The fragment is tagged with its class's simple name and retained, so a recreated
 * activity finds it by tag instead of adding a second copy. Selecting the home item finishes the
 * activity.
 */
package com.ixlalor.mobile.android.sharebox.activity.settings;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.ixlalor.mobile.android.sharebox.R;
import com.ixlalor.mobile.android.sharebox.activity.ext.BaseShareboxActivity;
import com.ixlalor.mobile.android.sharebox.activity.ext.BaseSherlockFragment;

/**
 * Base settings activity class
 * 
 */
@SuppressLint("Registered")
public class BaseSettingsActivity extends BaseShareboxActivity {
    /**
     * Intent extra key for a Bundle that is passed to the fragment when it is first created.
     */
    public static final String EXTRA_FRAGMENT_ARGS = "EXTRA_FRAGMENT_ARGS";
    /**
     * Intent extra key for an int string resource id that replaces the constructor's title.
     */
    public static final String EXTRA_TITLE = "EXTRA_TITLE";

    /** Settings fragment class */
    private final Class<? extends BaseSherlockFragment> mFragmentClazz;

    /** Fragment arguments */
    private Bundle mArgs;

    /** Activity title */
    private int mTitle;

    /** Settings fragment */
    private BaseSherlockFragment mBaseSettingsFragment;

    /**
     * Any title value of zero or less is treated as no title and leaves the default action bar
     * title unchanged.
     */
    private void initializeActionBar() {
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        if (mTitle > 0) {
            getSupportActionBar().setTitle(mTitle);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The extras are read before initializeActionBar, so an EXTRA_TITLE value overrides the
        // title given to the constructor.
        final Intent intent = getIntent();
        final Bundle intentExtras = intent.getExtras();
        if (intentExtras != null) {
            if (intentExtras.containsKey(EXTRA_FRAGMENT_ARGS)) {
                mArgs = intentExtras.getBundle(EXTRA_FRAGMENT_ARGS);
            }

            if (intentExtras.containsKey(EXTRA_TITLE)) {
                mTitle = intentExtras.getInt(EXTRA_TITLE);
            }
        }

        initializeActionBar();

        // The layout is set before setupFragment, so the fragment transaction runs against an
        // inflated activity.
        setContentView(R.layout.activity_base_settings);
        setupFragment();
    }

    void onMenuHome() {
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Super gets the first chance to handle the item; the home item only closes the activity
        // when super did not consume it.
        if (super.onOptionsItemSelected(item)) {
            return true;
        } else if (item.getItemId() == android.R.id.home) {
            onMenuHome();
            return true;
        } else
            return false;
    }

    /**
     * Create settings fragment instance and attach it to the activity
     */
    void setupFragment() {
        final FragmentManager fragmentManager = getSupportFragmentManager();
        final FragmentTransaction ft = fragmentManager.beginTransaction();
        // The simple class name is the lookup key, so two subclasses hosting the same fragment
        // class would share a tag, but each activity has its own FragmentManager.
        final String tag = mFragmentClazz.getSimpleName();

        // After a configuration change the retained fragment is still registered under the tag, so
        // it is reattached here instead of being instantiated again.
        mBaseSettingsFragment = (BaseSherlockFragment) fragmentManager.findFragmentByTag(tag);
        if (mBaseSettingsFragment == null) {
            // Instantiate fragment
            if (mArgs == null)
                mBaseSettingsFragment = (BaseSherlockFragment) Fragment.instantiate(this, mFragmentClazz
                        .getName());
            else
                mBaseSettingsFragment = (BaseSherlockFragment) Fragment.instantiate(this, mFragmentClazz
                        .getName(), mArgs);
            // Retain the instance
            mBaseSettingsFragment.setRetainInstance(true);
            // The fragment goes into android.R.id.content, the activity's root content container,
            // not a view in the inflated layout.
            ft.add(android.R.id.content, mBaseSettingsFragment, tag);
        } else
            ft.attach(mBaseSettingsFragment);

        // Plain commit, so the add or attach is applied asynchronously after onCreate returns.
        ft.commit();
    }

    /**
     * @param fragmentClazz settings fragment class
     * @param title activity title
     */
    public BaseSettingsActivity(final Class<? extends BaseSherlockFragment> fragmentClazz, final int title) {
        // Only the title is later overridable by intent extras; the fragment class is fixed for
        // the life of the instance.
        mFragmentClazz = fragmentClazz;
        mTitle = title;
    }
}
